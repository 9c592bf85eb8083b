/*
 * Shows a form that collects an email address and an optional terms checkbox, validates them when
 * the positive button is pressed, and passes the address with a device id to the caller's action.
 * A Builder holds all texts, flags and callbacks; build wraps it in the dialog, and onViewCreated
 * reads it to show or hide each view and wire the buttons. show takes the fragment manager from
 * the builder's context, so that context must be an AppCompatActivity. The dialog does not dismiss
 * itself after either action; each Action receives the Dialog and decides what to do with it.
 */
package com.aldavex.liveengine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.aldavex.liveengine.LiveApplication;
import com.aldavex.liveengine.R;
import com.aldavex.liveengine.model.UnlockData;

/**
 * Dialog that asks for an email address and terms acceptance, then hands both with a device id to
 * the positive action. The public constructor leaves builder null, as when the framework
 * re-creates the fragment; such an instance dismisses itself, so instances with content come from
 * Builder.build().
 */
public class UnlockChannelsDialog extends DialogFragment {
    /**
     * Tag under which show adds the fragment, so the fragment manager can find it by this name.
     */
    private static final String TAG_FRAGMENT = "unlock_channels_dialog_fragment";
    private Builder builder;
    private TextView titleView;
    private TextView messageView;
    private EditText mailInput;
    private CheckBox acceptTermsView;
    private Button requestUnlockButton;
    private Button cancelButton;

    public UnlockChannelsDialog() {
    }

    private UnlockChannelsDialog(Builder builder) {
        this.builder = builder;
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_unlock_channels, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here leaves every view field unset, so none of the wiring below runs for such
        // an instance.
        if (this.builder == null) {
            this.dismiss();
            return;
        }
        this.titleView = view.findViewById(R.id.titleTextView);
        this.messageView = view.findViewById(R.id.messageTextView);
        this.mailInput = view.findViewById(R.id.mailInputView);
        this.acceptTermsView = view.findViewById(R.id.acceptTermsView);
        this.requestUnlockButton = view.findViewById(R.id.unlockButtonView);
        this.cancelButton = view.findViewById(R.id.cancelButtonView);
        // Outside taps cancel the dialog only when the builder enabled it; the builder's default
        // of false keeps the dialog open.
        this.getDialog().setCanceledOnTouchOutside(this.builder.cancelOnClickOutside);
        // Each optional part is shown only when its builder text is non-null and is hidden
        // otherwise; the mail field is shown when mail is asked for or required.
        if (this.builder.title != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.builder.title);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        if (this.builder.message != null) {
            this.messageView.setVisibility(View.VISIBLE);
            this.messageView.setText(this.builder.message);
        } else {
            this.messageView.setVisibility(View.GONE);
        }

        if (this.builder.askForMail || this.builder.requireMail) {
            // The hint is applied even when mailInputHint is null, in which case the field shows
            // no hint.
            this.mailInput.setHint(this.builder.mailInputHint);
            this.mailInput.setVisibility(View.VISIBLE);
        } else {
            this.mailInput.setVisibility(View.GONE);
        }

        if (this.builder.requireTermAcceptance != null) {
            this.acceptTermsView.setText(this.builder.requireTermAcceptance);
            this.acceptTermsView.setVisibility(View.VISIBLE);
            // This listener gives immediate feedback as the box is toggled; the button handler
            // repeats the same check, so a box that was never touched is also caught.
            acceptTermsView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    acceptTermsView.setError(null);
                } else {
                    acceptTermsView.setError("You have to accept terms before proceeding");
                }
            });
        } else {
            this.acceptTermsView.setVisibility(View.GONE);
        }

        if (this.builder.positiveActionName != null) {
            this.requestUnlockButton.setText(this.builder.positiveActionName);
            this.requestUnlockButton.setVisibility(View.VISIBLE);
            requestUnlockButton.setOnClickListener(v -> {
                //validation checks
                boolean isValid = true;
                String inputEmail = mailInput.getText().toString();
                // An empty field passes unless mail is required; an entered address must be valid.
                if ((this.builder.requireMail || !inputEmail.isEmpty()) && !Patterns.EMAIL_ADDRESS.matcher(inputEmail).matches()) {
                    // Worked cases: with requireMail and an empty field the error is "Email is
                    // required"; any text such as "abc" that fails the pattern gets "Verify your
                    // email"; with only askForMail, an empty field passes.
                    String error = inputEmail.isEmpty() ? "Email is required" : "Verify your email";

                    mailInput.setError(error);
                    isValid = false;
                } else {
                    mailInput.setError(null);
                }

                // Terms are checked only when the builder asked for their acceptance.
                if (this.builder.requireTermAcceptance != null && !acceptTermsView.isChecked()) {
                    acceptTermsView.setError("You have to accept terms before proceeding");
                    isValid = false;
                } else {
                    acceptTermsView.setError(null);
                }

                // Both checks have already run at this point, so the user sees every error from a
                // single press before the handler returns.
                if (!isValid) {
                    return;
                }

                // An empty device id, including the one getDeviceId returns when its lookup
                // throws, stops the action with a toast, so onAction is never called with an empty
                // id.
                String deviceId = getDeviceId();
                if (deviceId.equals("")) {
                    Toast.makeText(getContext(), "Something went wrong, try again later", Toast.LENGTH_LONG).show();
                    return;
                }


                // The address is read again from the field; it is the same text validated above
                // and may be empty when mail is optional.
                UnlockData unlockData = new UnlockData(
                        this.mailInput.getText().toString(),
                        deviceId
                );

                // setPositiveAction stores the name and the action together, so this button is
                // shown and wired only when the caller supplied that pair.
                this.builder.positiveAction.onAction(this.getDialog(), unlockData);
            });
        } else {
            this.requestUnlockButton.setVisibility(View.GONE);
        }

        if (this.builder.cancelActionName != null) {
            this.cancelButton.setText(this.builder.cancelActionName);
            this.cancelButton.setVisibility(View.VISIBLE);
            // The cancel action always receives null data, since nothing is validated or collected
            // for it.
            this.cancelButton.setOnClickListener((v) -> this.builder.cancelAction.onAction(this.getDialog(), null));
        } else {
            this.cancelButton.setVisibility(View.GONE);
        }

    }

    public void onResume() {
        if (this.getDialog() != null && this.getDialog().getWindow() != null) {
            // The window fills the screen width and wraps its height. This is set once the window
            // exists, before super.onResume.
            this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        super.onResume();
    }

    public void show() {
        // The cast needs the builder's context to be an AppCompatActivity, and builder must be
        // non-null, so show works only on instances made by build.
        AppCompatActivity activity = (AppCompatActivity) this.builder.mContext;
        this.show(activity.getSupportFragmentManager(), TAG_FRAGMENT);
    }

    /**
     * Each setter returns the same builder for chaining; a title, message, terms text or button
     * name left null hides the matching view.
     */
    public static class Builder {
        private Context mContext;
        private String title;
        private String message;
        /**
         * A non-null value both makes the checkbox required and serves as its label.
         */
        private String requireTermAcceptance;
        private boolean askForMail;
        /**
         * requireMail alone also shows the mail field and makes empty input an error; askForMail
         * alone shows the field but accepts empty input.
         */
        private boolean requireMail;
        private String mailInputHint;
        private String positiveActionName;
        private Action positiveAction;
        private String cancelActionName;
        private Action cancelAction;
        private boolean cancelOnClickOutside;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRequireTermAcceptance(String requireTermAcceptance) {
            this.requireTermAcceptance = requireTermAcceptance;
            return this;
        }

        public Builder setAskForMail(boolean askForMail) {
            this.askForMail = askForMail;
            return this;
        }

        public Builder setRequireMail(boolean requireMail) {
            this.requireMail = requireMail;
            return this;
        }

        public Builder setMailInputHint(String mailInputHint) {
            this.mailInputHint = mailInputHint;
            return this;
        }

        public Builder setPositiveAction(String name, Action action) {
            this.positiveAction = action;
            this.positiveActionName = name;
            return this;
        }

        public Builder setCancelAction(String name, Action action) {
            this.cancelAction = action;
            this.cancelActionName = name;
            return this;
        }

        public Builder setCancelOnClickOutside(boolean value) {
            this.cancelOnClickOutside = value;
            return this;
        }

        public UnlockChannelsDialog build() {
            return new UnlockChannelsDialog(this);
        }
    }

    /**
     * Callback for both buttons: data is null for cancel and carries the mail and device id for
     * the positive button.
     */
    public interface Action {
        void onAction(Dialog dialog, @Nullable UnlockData data);
    }

    /**
     * Any exception from the application cast or the id lookup, such as getContext returning null
     * once the fragment is detached, is swallowed and yields the empty string, which the click
     * handler treats as failure.
     */
    private String getDeviceId() {
        String id = "";
        try {
            LiveApplication application = (LiveApplication) getContext().getApplicationContext();
            id = application.getUniqueID();
        } catch (Exception ignored) {
        }
        return id;
    }
}
