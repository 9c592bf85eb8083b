/*
 * Builds and starts intents that leave the app: the store page of a package, a share of this app's
 * store link, and a new mail. Each method builds its intent from the package name or string
 * resources, then starts it directly or through a chooser.
 */
package com.aldavex.liveengine.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aldavex.liveengine.R;

/**
 * Intents to the Play Store, to share the app and to mail the contact address.
 */
public class IntentUtil {

    /**
     * Web address of a store page, completed by appending a package name. It is used as the
     * fallback when no store app exists and as the link that gets shared.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens the store app on the package's page, or the web page when no store app is installed.
     */
    public static void openAppPlayStore(Context context, String packageName) {
        try {
            context.startActivity(openPlayStore(context, packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
        }
    }

    /**
     * The market: intent of the package's store page, for callers that start it later.
     */
    public static Intent openPlayStore(Context context, String packageName) {
        // Only builds the intent. Starting it throws ActivityNotFoundException when no store app
        // is installed, which openAppPlayStore handles.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * Shares the store link of this app through a chooser.
     */
    public static void shareApplication(Context context) {
        // Shares the web store URL of this app's own package, with the app name as the title.
        ConfigUtil.shareContent(context, STORE_PAGE + context.getPackageName(), context.getString(R.string.app_name));
    }

    /**
     * Opens a mail app on a new mail to contact_mail with the given subject.
     */
    public static void sendMail(Context context, String subject) {
        // ACTION_SENDTO with a mailto URI matches only apps that send mail, and the address comes
        // from the contact_mail string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
