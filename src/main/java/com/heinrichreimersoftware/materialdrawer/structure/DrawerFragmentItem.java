/*
 * Holds an optional Fragment for a drawer item. Setting or removing it calls notifyDataChanged,
 * and each setter returns this so calls can be chained; hasFragment reports whether one is set.
 */
package com.heinrichreimersoftware.materialdrawer.structure;

import android.support.v4.app.Fragment;

public class DrawerFragmentItem extends DrawerItem {
    private Fragment mFragment;

    public DrawerFragmentItem setFragment(Fragment fragment) {
        mFragment = fragment;

        notifyDataChanged();

        return this;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public boolean hasFragment() {
        return mFragment != null;
    }

    public DrawerFragmentItem removeFragment() {
        mFragment = null;

        notifyDataChanged();

        return this;
    }

}
