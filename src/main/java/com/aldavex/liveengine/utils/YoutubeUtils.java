/*
 * Opens a YouTube stream link in another app with startActivityForResult, so the calling screen
 * learns through its request code when the user returns. When the YouTube app is requested but
 * missing, the same intent is retried without the package restriction.
 */
package com.aldavex.liveengine.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class YoutubeUtils {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /**
     * Opens a live YouTube stream link for result, so the caller's onActivityResult sees the
     * request code when the user comes back. Both callers pass the stream's link, and the flags
     * only choose where it opens:
     * asLink opens it as is, with whatever app handles the link ("YouTube version" text, 200);
     * inYoutubeApp hands it to the YouTube app, which can cast it (cast button, 201). Without
     * that app the link opens as is.
     */
    public static void playLiveTvStreaming(Activity activity, String link, boolean asLink, boolean inYoutubeApp, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (inYoutubeApp) {
            // Limiting the intent to this package makes only the YouTube app eligible. When that
            // app is missing, startActivityForResult throws ActivityNotFoundException.
            intent.setPackage(YOUTUBE_PACKAGE);
            try {
                activity.startActivityForResult(intent, requestCode);
                return;
            } catch (ActivityNotFoundException e) {
                Log.d("YoutubeUtils", "no YouTube app, opening the link as is");
                // Clearing the package lets any app that handles the link's scheme open it below.
                intent.setPackage(null);
            }
        }
        // Reached when inYoutubeApp is false or when the YouTube app was missing.
        activity.startActivityForResult(intent, requestCode);
    }
}
