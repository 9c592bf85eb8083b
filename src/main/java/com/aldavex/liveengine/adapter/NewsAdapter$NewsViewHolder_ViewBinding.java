/*
 * Binds the annotated view fields of a NewsAdapter.NewsViewHolder to children of its item view,
 * and clears them again. The constructor looks up each view by resource id and casts it to the
 * field's type. unbind gives up the holder reference before nulling the fields, so a binding can
 * be undone only once.
 */
package com.aldavex.liveengine.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldavex.liveengine.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NewsAdapter$NewsViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. It is set to null by unbind, and that null is how a repeated unbind
   * is detected.
   */
  private NewsAdapter.NewsViewHolder target;

  @UiThread
  public NewsAdapter$NewsViewHolder_ViewBinding(NewsAdapter.NewsViewHolder target, View source) {
    this.target = target;

    // If the id is absent from source or the view has another class, the lookup fails with an
    // error that names the quoted field.
    target.picture = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_picture, "field 'picture'", ImageView.class);
    target.playButton = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_playButton, "field 'playButton'", ImageView.class);
    target.sourcePicture = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_sourceLogo, "field 'sourcePicture'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_title, "field 'title'", TextView.class);
    target.Source = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_source, "field 'Source'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_date, "field 'date'", TextView.class);
    // These two ids follow a different naming pattern from the others, so a rename in the layout
    // must be mirrored here and in the holder's @BindView annotations.
    target.bookmark = Utils.findRequiredViewAsType(source, R.id.main_adapter_video_latest_bookmark, "field 'bookmark'", ImageButton.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.main_adapter_video_latest_share, "field 'share'", ImageButton.class);
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_viewCount, "field 'viewCount'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.mainAdapterVideosLatest_container, "field 'container'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local first so the fields can still be nulled after this.target
    // is cleared.
    NewsAdapter.NewsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picture = null;
    target.playButton = null;
    target.sourcePicture = null;
    target.title = null;
    target.Source = null;
    target.date = null;
    target.bookmark = null;
    target.share = null;
    target.viewCount = null;
    target.container = null;
  }
}
