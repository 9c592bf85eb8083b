/*
 * Shows a dialog fragment with an optional title, description, GIF and one positive-action button,
 * configured through the nested Builder. The Builder collects values and build() copies them into
 * the private constructor. show() or showWithDelay() then adds the fragment through the support
 * fragment manager of the stored context, which must be an AppCompatActivity. When the view is
 * created, findViews runs first because manageViewsVisibility and manageActions both use the views
 * it looks up.
 */
package com.evrodex.twicedialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.evrodex.twicedialog.R;

public class TwiceDialog extends DialogFragment implements View.OnClickListener {

  /**
   * Tag passed by the no-argument show() when it adds the fragment.
   */
  private static final String TAG_FRAGMENT = "twice_perfect_dialog_fragment";


  private Context mContext;
  private String mTitle;
  private String mDescription;
  private String mPositiveActionButtonName;
  private boolean dismissOnTouchOutside;
  private boolean dismissOnPositiveAction;


  private TextView mTitleTextView;
  private TextView mDescriptionTextView;
  private Button   mPositiveButton;

  private String mGifURL;
  /**
   * -1 means no raw GIF resource; manageViewsVisibility tests for it.
   */
  private int    mGifResourceId = -1;
  private ImageView mGifImageView;

  private ActionListener positiveActionListener;

  public TwiceDialog() {

  }

  /**
   * Reached only from Builder.build(); the public no-argument constructor leaves every field at
   * its default, including a GIF id of -1.
   */
  private TwiceDialog(@NonNull final TwiceDialog.Builder builder) {
    this.mContext = builder.mContext;
    this.mTitle = builder.title;
    this.mDescription = builder.description;
    this.mPositiveActionButtonName = builder.positiveActionButtonName;
    this.mGifURL = builder.gifURL;
    this.dismissOnTouchOutside = builder.dismissOnTouchOutside;
    this.dismissOnPositiveAction = builder.dismissOnPositiveAction;
    this.positiveActionListener = builder.positiveActionListener;
    this.mGifResourceId = builder.gifResourceId;
  }

  @Override
  public void show(final FragmentManager manager, final String tag) {
    // Returns without showing rather than committing a fragment transaction to a manager that is
    // destroyed or has already saved its state.
    if (manager.isDestroyed() || manager.isStateSaved()) return;
    super.show(manager, tag);
  }

  public void show() {
    // Casts the context, so a context that is not an AppCompatActivity throws ClassCastException
    // here.
    if (mContext != null && ((AppCompatActivity) mContext).getSupportFragmentManager() != null) {
      this.show(((AppCompatActivity) mContext).getSupportFragmentManager(), TAG_FRAGMENT);
    }
  }

  public void showWithDelay(@IntRange(from = 0L) final int delayMillis) {
    // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
    // as the main thread; with delayMillis 500, show() runs about half a second later.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mContext != null && ((AppCompatActivity) mContext).getSupportFragmentManager() != null) {
          show();
        }
      }
    }, delayMillis);
  }

  @Nullable
  @Override public View onCreateView(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState
  ) {
    // attachToRoot is false because the DialogFragment places the returned view in its dialog
    // itself.
    View view = inflater.inflate(R.layout.twice_perfect_dialog_view, container, false);

    findViews(view);
    manageViewsVisibility();
    manageActions();

    // Disable or Enable the dismiss on Touch Outside.
    this.getDialog().setCanceledOnTouchOutside(dismissOnTouchOutside);

    return view;
  }

  private void manageActions() {
    // Without a listener the button has no click handler. The listener gets the Dialog, and the
    // dialog dismisses itself after it when dismissOnPositiveAction is set (the default).
    if (positiveActionListener != null) {
      mPositiveButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View view) {
          positiveActionListener.onAction(getDialog());
          if (dismissOnPositiveAction) dismiss();
        }
      });
    }
  }

  private void findViews(final View view) {
    mTitleTextView = view.findViewById(R.id.twice_dialog_title);
    mDescriptionTextView = view.findViewById(R.id.twice_dialog_description);
    mGifImageView = view.findViewById(R.id.twice_dialog_image);
    mPositiveButton = view.findViewById(R.id.positive_action_button);
  }

  private void manageViewsVisibility() {

    // A null or empty title hides the view with GONE, so it takes no space in the layout; the
    // description and button checks below work the same way.
    if (mTitle != null && !mTitle.equals("")) {
      mTitleTextView.setText(mTitle);
      mTitleTextView.setVisibility(View.VISIBLE);
    } else {
      mTitleTextView.setVisibility(View.GONE);
    }

    if (mDescription != null && !mDescription.equals("")) {
      mDescriptionTextView.setText(mDescription);
      mDescriptionTextView.setVisibility(View.VISIBLE);
    } else {
      mDescriptionTextView.setVisibility(View.GONE);
    }

    if (mPositiveActionButtonName != null && !mPositiveActionButtonName.equals("")) {
      mPositiveButton.setText(mPositiveActionButtonName);
      mPositiveButton.setVisibility(View.VISIBLE);
    } else {
      mPositiveButton.setVisibility(View.GONE);
    }

    // The image is hidden only when there is neither a URL nor a resource id. Otherwise the id
    // wins over the URL: id 5 with a null URL loads 5, while id -1 with a URL loads the URL.
    if (mGifURL == null && mGifResourceId == -1) {
      mGifImageView.setVisibility(View.GONE);
    } else {
      Glide.with(this)
          .asGif()
          .load(mGifResourceId != -1 ? mGifResourceId : mGifURL)
          .into(mGifImageView);


      mGifImageView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onClick(final View v) {

  }

  /**
   * Only the width is forced to fill the screen; the height still follows the content.
   */
  @Override public void onResume() {
    // Full width, height wrapping the content.
    if (this.getDialog().getWindow() != null) {
      // This runs in onResume because the dialog window exists by then.
      this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    super.onResume();
  }

  /**
   * onAction receives the result of getDialog(), the Dialog that hosts this fragment.
   */
  public interface ActionListener {
    void onAction(Dialog dialog);
  }


  /**
   * By default an outside touch does not dismiss the dialog, and the dialog dismisses after the
   * positive action. No setter changes dismissOnPositiveAction, so it stays true.
   */
  public static class Builder {
    private String title;
    private String description;
    private String positiveActionButtonName;
    private ActionListener positiveActionListener;

    private String gifURL;
    private int    gifResourceId = -1;

    private boolean dismissOnTouchOutside  = false;
    private boolean dismissOnPositiveAction = true;

    private Context mContext;


    public Builder(Context context) {
      this.mContext = context;
    }

    /**
     * The listener and the button text are set together. A null or empty name hides the button
     * even when a listener is given.
     */
    public Builder setPositiveAction(
        final String name,
        final ActionListener listener) {
      this.positiveActionListener = listener;
      this.positiveActionButtonName = name;

      return this;
    }

    public Builder setTitle(final String title) {
      this.title = title;

      return this;
    }

    public Builder setDescription(final String description) {
      this.description = description;

      return this;
    }

    /**
     * Clears the resource id so the URL becomes the only GIF source.
     */
    public Builder setGif(final String gifUrl) {
      this.gifResourceId = -1;
      this.gifURL = gifUrl;

      return this;
    }

    /**
     * Clears the URL so the raw resource becomes the only GIF source.
     */
    public Builder setGif(@RawRes final int resourceId) {
      this.gifURL = null;
      this.gifResourceId = resourceId;

      return this;
    }

    public Builder setDismissOnTouchOutside(final boolean value) {
      this.dismissOnTouchOutside = value;

      return this;
    }

    /**
     * Each call returns a new dialog built from the builder's current values.
     */
    public TwiceDialog build() {
      return new TwiceDialog(this);
    }
  }
}
