/*
 * Shows a five-star rating prompt after a counted number of calls and routes the result either to
 * the app-store page or to a support email or listener. The counter and a permanent "disabled"
 * flag live in a private preferences file named after the package. showAfter increments the
 * counter and calls show once it reaches the threshold, and show builds and displays the dialog
 * unless it has been disabled. Button clicks and cancelling then either reset the counter or
 * disable the dialog. The fluent setters must be called before showAfter, because build reads
 * them.
 */
package com.aldavex.liveengine.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import angtrim.com.fivestarslibrary.NegativeReviewListener;
import angtrim.com.fivestarslibrary.ReviewListener;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldavex.liveengine.R;

/**
 * Simple class for showing 5 stars rating dialog (using AlertDialog). Features of the dialog:
 * + Confirming a rating disables the dialog permanently
 * + In force mode, picking a rating at or above the upper bound opens the market right away
 * + At any state, if never-button will be clicked, rating period won't show anymore
 * + By default, positive/negative/never buttons text are: "Ok"/"Not Now"/"Never"
 */
public class MyFiveStarsDialog implements DialogInterface.OnClickListener  {

    private static final String TAG = "MyFiveStarsDialog";
    /**
     * Preference key for the count of showAfter calls since the last reset.
     */
    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    /**
     * Preference key for the flag that stops the dialog from ever showing again.
     */
    private static final String SP_DISABLED = "disabled";

    private static final String DEFAULT_TITLE = "Rate this app";
    private static final String DEFAULT_TEXT = "How much do you love our app?";
    private static final String DEFAULT_POSITIVE = "Ok";
    private static final String DEFAULT_NEGATIVE = "Not Now";
    private static final String DEFAULT_NEVER = "Never";

    private final Context context;
    private final SharedPreferences sharedPrefs;
    /**
     * When true, choosing a rating at or above upperBound opens the store at once instead of
     * waiting for the positive button.
     */
    private boolean isForceMode = false;

    private String title = null;
    private String rateText = null;
    private String supportEmail;

    /**
     * Ratings at or above this value go to the store and ratings below it go to email or the
     * negative listener; with the default 4, ratings of 4 and 5 go to the store.
     */
    private int upperBound = 4;
    private int starColor;
    private String positiveButtonText;
    private String negativeButtonText;
    private String neverButtonText;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;

    private RatingBar ratingBar;
    private TextView contentTextView;
    private AlertDialog alertDialog;
    private View dialogView;

    public MyFiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        // Both the counter and the disabled flag are kept in this per-package private preferences
        // file.
        this.sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.supportEmail = supportEmail;
    }

    // create the dialog
    private void build() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Rebuilds every view and the dialog itself, so each call replaces the previous ratingBar
        // and alertDialog fields.
        dialogView = inflater.inflate(R.layout.stars, null);

        String dialogTitle = title == null ? DEFAULT_TITLE : title;
        String dialogText = rateText == null ? DEFAULT_TEXT : rateText;

        contentTextView = dialogView.findViewById(R.id.text_content);
        contentTextView.setText(dialogText);

        ratingBar = dialogView.findViewById(R.id.ratingBar);
        // Runs only after alertDialog has been assigned below, because the dialog is shown after
        // build returns.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d(TAG, "Rating changed : " + rating);
                if (isForceMode) {
                    // in force mode only ratings at or above the upper bound direct people to the market
                    if (rating >= upperBound) {
                        openMarket(rating);
                        if (reviewListener != null) {
                            reviewListener.onReview((int) ratingBar.getRating());
                        }
                    }
                }
                // The positive button is usable only while at least one star is selected; show
                // disables it first.
                if (rating > 0) {
                  alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        // Tints the partial-star and full-star layers of the rating bar's progress drawable with
        // starColor.
        if (starColor != -1) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(1).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP); // partial star
            stars.getDrawable(2).setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP); // full star
        }

        // The neutral button acts as "Never" and comes back to onClick as BUTTON_NEUTRAL; the
        // negative one reminds later.
        alertDialog = builder.setTitle(dialogTitle)
                .setView(dialogView)
                .setPositiveButton(positiveButtonText == null ? DEFAULT_POSITIVE : positiveButtonText, this)
                .setNegativeButton(negativeButtonText == null ? DEFAULT_NEGATIVE : negativeButtonText, this)
                .setNeutralButton(neverButtonText == null ? DEFAULT_NEVER : neverButtonText, this)
                .create();

        // if user clicks outside of the dialog it remind him later
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancelling, for example by tapping outside, resets the counter, so the count toward
            // the threshold starts over.
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt(SP_NUM_OF_ACCESS, 0);
                editor.apply();
            }
        });
    }

    // permanently disable the dialog
    private void disable() {
        // Writes to the same package-named file as sharedPrefs; apply() stores the change
        // asynchronously.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SP_DISABLED, true);
        editor.apply();
    }

    // open store market
    private void openMarket(float rating) {
        // Logs an analytics event that records the chosen rating.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "open market");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "open market rating " + rating);
            FirebaseAnalytics.getInstance(context).logEvent("open_market", bundle);
        }
        String packageName = context.getPackageName();

        // The dialog is dismissed and disabled before the launch, so the web fallback also leaves
        // it permanently off.
        try {
            alertDialog.dismiss();
            disable(); // disable permanently on rating
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            // Used when no app handles the market scheme; the same package name goes into the web
            // store URL.
            Intent otherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(otherIntent);
        }
    }

    // send email
    private void sendEmail(float rating) {
        // Builds a send intent with the support address and a subject containing the package name,
        // and leaves the body empty.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        // prepare the subject
        String subject = "App Report (" + context.getPackageName() + ")";

        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser lets the user pick a mail app; an analytics event with the rating is logged
        // afterwards.
        context.startActivity(Intent.createChooser(i, "Send mail..."));
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "send mail");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Send Mail with rating" + rating);
        FirebaseAnalytics.getInstance(context).logEvent("send_mail_rating", bundle);

    }

    private void show() {
        // Does nothing once the dialog has been disabled, even though showAfter keeps counting.
        if (!sharedPrefs.getBoolean(SP_DISABLED, false)) {
            build();
            alertDialog.show();
            // Buttons exist only after show(), so both are adjusted here; the positive one starts
            // disabled until a star is picked.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.colorTextSecondary));
        }
    }

    /**
     * Counts calls across launches and shows the dialog once the stored count reaches when; with
     * when = 3 the third call shows it, and the count keeps rising until a reset.
     */
    public void showAfter(int when) {
        build();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        int numOfAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
        editor.putInt(SP_NUM_OF_ACCESS, ++numOfAccess);
        editor.apply();
        if (numOfAccess >= when) {
            show();
        }
    }

    // handle negative/positive/never buttons clicked
    @Override
    public void onClick(DialogInterface dialog, int buttonType) {
        // Positive: with upperBound 4, a rating of 3.5 goes to email or the negative listener, and
        // 4.0 opens the store unless force mode already did so.
        if (buttonType == DialogInterface.BUTTON_POSITIVE) {
            if (ratingBar.getRating() < upperBound) {
                // open email on rating below the upper bound
                if (negativeReviewListener == null) {
                    sendEmail(ratingBar.getRating());
                }
                else {
                    // Listeners get the rating truncated to an int, so 3.5 arrives as 3.
                    negativeReviewListener.onNegativeReview((int) ratingBar.getRating());
                }
            } else {
                // open the store market at or above the upper bound (if forceMode is off)
                if (!isForceMode) {
                    openMarket(ratingBar.getRating());
                }
            }
            // Any confirmed rating, high or low, turns the dialog off for good.
            disable(); // disable permanently on rating
            if (reviewListener != null) {
                reviewListener.onReview((int) ratingBar.getRating());
            }
        }
        if (buttonType == DialogInterface.BUTTON_NEUTRAL) {
            // stop the dialog from appearing again on never pressed
            disable();
        }
        // "Not now" resets the counter, so the dialog returns only after another full threshold of
        // showAfter calls.
        if (buttonType == DialogInterface.BUTTON_NEGATIVE) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(SP_NUM_OF_ACCESS, 0);
            editor.apply();
        }
        // Hides the dialog after every button, including when openMarket has already dismissed it.
        alertDialog.hide();
    }

    /**
     * All setters store a value and return this for chaining; they affect only dialogs built
     * afterwards.
     */
    public MyFiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyFiveStarsDialog setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
        return this;
    }

    public MyFiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public MyFiveStarsDialog setStarColor(int starColor) {
        this.starColor = starColor;
        return this;
    }

    public MyFiveStarsDialog setPositiveButtonText(String text) {
        this.positiveButtonText = text;
        return this;
    }

    public MyFiveStarsDialog setNegativeButtonText(String text) {
        this.negativeButtonText = text;
        return this;
    }

    public MyFiveStarsDialog setNeverButtonText(String text) {
        this.neverButtonText = text;
        return this;
    }

    public MyFiveStarsDialog setForceMode(boolean forceMode) {
        isForceMode = forceMode;
        return this;
    }

    /**
     * Compared against float ratings, so a bound of 4 is met by exactly 4.0 stars and above.
     */
    public MyFiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public MyFiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public MyFiveStarsDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }

}
