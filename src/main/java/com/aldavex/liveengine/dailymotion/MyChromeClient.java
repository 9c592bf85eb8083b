/*
 * Ties a WebView's loading progress to a progress bar. WebView calls onProgressChanged as a page
 * loads; below 100 the bar is shown, and at 100 it is set to GONE.
 */
package com.aldavex.liveengine.dailymotion;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the given progress bar while a page loads and hides it once the page is done.
 */
public class MyChromeClient extends WebChromeClient {
    /**
     * Must be non-null; it is used on every progress callback.
     */
    private ProgressBar progressBar;

    public MyChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * The bar stays visible below 100 and is removed from the layout at 100.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The progress is passed to the base class first, then the bar is updated.
        super.onProgressChanged(view, newProgress);
        if (newProgress < 100) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
