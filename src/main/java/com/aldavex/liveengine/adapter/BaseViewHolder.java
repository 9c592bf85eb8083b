/*
 * Abstract RecyclerView holder base whose subclasses must report an int type through getType.
 */
package com.aldavex.liveengine.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    abstract int getType();
}
