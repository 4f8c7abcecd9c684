/*
 * Binds an item layout whose root is a ConstraintLayout to typed references for its flag image,
 * name text and selection image. bind looks up each child by resource id in a fixed order and
 * stops at the first missing one, throwing NullPointerException with that id's resource name; the
 * constructor only stores the views, and getRoot returns the stored root.
 */
package com.mivodor.freeandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivodor.freeandroid.R;

public final class ServItemBinding implements ViewBinding {
    @NonNull
    public final ImageView cityFlagImg;
    @NonNull
    public final TextView cityNameTx;
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ImageView selectImg;

    public ServItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cityFlagImg,
            @NonNull TextView cityNameTx, @NonNull ImageView selectImg) {
        this.rootView = rootView;
        this.cityFlagImg = cityFlagImg;
        this.cityNameTx = cityNameTx;
        this.selectImg = selectImg;
    }

    @NonNull
    public static ServItemBinding bind(@NonNull View rootView) {
        // On a missing child, id holds the resource id reported in the exception.
        int id;
        // Each lookup sets id before searching, so breaking out leaves id naming the first view
        // not found; e.g. if cityNameTx is absent, the message names R.id.cityNameTx and selectImg
        // is never looked up.
        missingId: {
            id = R.id.cityFlagImg;
            ImageView cityFlagImg = ViewBindings.findChildViewById(rootView, id);
            if (cityFlagImg == null) {
                break missingId;
            }

            id = R.id.cityNameTx;
            TextView cityNameTx = ViewBindings.findChildViewById(rootView, id);
            if (cityNameTx == null) {
                break missingId;
            }

            id = R.id.selectImg;
            ImageView selectImg = ViewBindings.findChildViewById(rootView, id);
            if (selectImg == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout unchecked, so a root of another type throws
            // ClassCastException here.
            return new ServItemBinding((ConstraintLayout) rootView, cityFlagImg, cityNameTx, selectImg);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
