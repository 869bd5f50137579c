/*
 * Stand-in for DrawerProfile of the material drawer library (com.heinrichreimersoftware.materialdrawer),
 * which the Maven registry does not serve. A small working replacement with only the members the
 * app calls (setId, setBackground, setName, setDescription), plus the getters the stand-in
 * DrawerView reads to draw the profile header.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

import android.graphics.drawable.Drawable;

/**
 * The drawer header: a background drawable with a name and a description line on it. Setters
 * return this for chaining.
 */
public class DrawerProfile {
    private long mId = -1;
    private Drawable mBackground;
    private String mName;
    private String mDescription;

    public DrawerProfile setId(long id) {
        mId = id;
        return this;
    }

    public long getId() {
        return mId;
    }

    public DrawerProfile setBackground(Drawable background) {
        mBackground = background;
        return this;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public DrawerProfile setName(String name) {
        mName = name;
        return this;
    }

    public String getName() {
        return mName;
    }

    public DrawerProfile setDescription(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }
}
