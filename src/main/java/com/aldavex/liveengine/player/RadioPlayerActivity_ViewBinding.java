/*
 * Fills RadioPlayerActivity's trigger field with the playTrigger button, found from the window's
 * decor view, when ButterKnife.bind runs. unbind clears the field again and throws if it is called
 * a second time.
 */
package com.aldavex.liveengine.player;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldavex.liveengine.R;

public class RadioPlayerActivity_ViewBinding implements Unbinder {
  private RadioPlayerActivity target;

  @UiThread
  public RadioPlayerActivity_ViewBinding(RadioPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RadioPlayerActivity_ViewBinding(RadioPlayerActivity target, View source) {
    this.target = target;

    // Fails with an error naming the field if playTrigger is missing or is not an ImageButton.
    target.trigger = Utils.findRequiredViewAsType(source, R.id.playTrigger, "field 'trigger'",
        ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadioPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trigger = null;
  }
}
