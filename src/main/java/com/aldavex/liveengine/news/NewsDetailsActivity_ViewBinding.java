/*
 * Connects the activity's WebView and progress bar fields to views found by their IDs, and sets
 * them back to null on unbind. Each lookup is required, so a layout missing either ID throws at
 * bind time rather than leaving a field null.
 */
package com.aldavex.liveengine.news;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldavex.liveengine.R;

public class NewsDetailsActivity_ViewBinding implements Unbinder {

    private NewsDetailsActivity target;

    @UiThread
    public NewsDetailsActivity_ViewBinding(NewsDetailsActivity target) {

        // With no root given, the views are searched under the window's decor view, which covers
        // the whole activity layout.
        this(target, target.getWindow().getDecorView());

    }

    @UiThread
    public NewsDetailsActivity_ViewBinding(NewsDetailsActivity target, View source) {

        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.new_details_web_view, "field 'webView'", WebView.class);

        target.indeterminateProgress = Utils.findRequiredViewAsType(source, R.id.newsDetails_indeterminateProgress,
                "field 'indeterminateProgress'", ProgressBar.class);

    }

    @Override
    @CallSuper
    public void unbind() {

        NewsDetailsActivity target = this.target;

        // A second unbind throws instead of passing silently.
        if (target == null) {

            throw new IllegalStateException("Bindings already cleared.");

        }

        this.target = null;

        target.webView = null;

        target.indeterminateProgress = null;

    }

}
