/*
 * Stand-in for DrawerItem of the material drawer library (com.heinrichreimersoftware.materialdrawer),
 * which the Maven registry does not serve. A small working replacement with only the members the
 * app calls (setImage, setTextPrimary, notifyDataChanged, OnItemClickListener), plus the getters and
 * the change listener that the stand-in DrawerView uses to draw the item and redraw it.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

/**
 * One row of the drawer: an image and a primary text. Each setter calls notifyDataChanged so the
 * drawer redraws, and returns this for chaining.
 */
public class DrawerItem {
    private Drawable mImage;
    private String mTextPrimary;
    private OnItemChangedListener mOnItemChangedListener;

    public DrawerItem setImage(Drawable image) {
        mImage = image;

        notifyDataChanged();

        return this;
    }

    public Drawable getImage() {
        return mImage;
    }

    public DrawerItem setTextPrimary(String textPrimary) {
        mTextPrimary = textPrimary;

        notifyDataChanged();

        return this;
    }

    public String getTextPrimary() {
        return mTextPrimary;
    }

    /**
     * Set by DrawerView when the item is added, so that a change redraws the drawer.
     */
    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mOnItemChangedListener = listener;
    }

    protected void notifyDataChanged() {
        if (mOnItemChangedListener != null) {
            mOnItemChangedListener.onDataChanged(this);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the index of the item in its own list (items or fixed items, each from 0);
         * the stand-in passes the same index as id.
         */
        void onClick(DrawerItem item, long id, int position);
    }

    public interface OnItemChangedListener {
        void onDataChanged(DrawerItem item);
    }
}
