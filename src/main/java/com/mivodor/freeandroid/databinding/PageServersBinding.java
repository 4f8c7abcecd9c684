/*
 * ViewBinding that stores nothing; its only method, getRoot, returns null.
 */
package com.mivodor.freeandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PageServersBinding implements ViewBinding {
    @Override
    @NonNull
    public View getRoot() {
        return null;
    }
}
