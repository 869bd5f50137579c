/*
 * Stand-in for DrawerView of the material drawer library (com.heinrichreimersoftware.materialdrawer),
 * which the Maven registry does not serve. A small working replacement with only the members the
 * app calls (addItem, setOnItemClickListener, addFixedItem, setOnFixedItemClickListener,
 * addProfile). It is built in code and uses no resources of its own, so it can be inflated from
 * any layout.
 */
package com.heinrichreimersoftware.materialdrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer panel, top to bottom: the profile header (hidden until addProfile), the items in a
 * scrolling list, and the fixed items at the bottom (hidden while there are none). Each item is a
 * row with its image and text; a tap calls the matching listener with the item and its position in
 * its own list.
 */
public class DrawerView extends LinearLayout {
    private static final int TEXT_COLOR = 0xFF212121;
    private static final int HEADER_COLOR = 0xFF5E35B1;
    private static final int DIVIDER_COLOR = 0x1F000000;

    private final List<DrawerItem> mItems = new ArrayList<DrawerItem>();
    private final List<DrawerItem> mFixedItems = new ArrayList<DrawerItem>();

    private DrawerItem.OnItemClickListener mOnItemClickListener;
    private DrawerItem.OnItemClickListener mOnFixedItemClickListener;

    private FrameLayout mProfileView;
    private TextView mProfileName;
    private TextView mProfileDescription;
    private LinearLayout mItemsView;
    private View mFixedDivider;
    private LinearLayout mFixedItemsView;

    private final DrawerItem.OnItemChangedListener mOnItemChangedListener = new DrawerItem.OnItemChangedListener() {
        @Override
        public void onDataChanged(DrawerItem item) {
            if (mItems.contains(item)) {
                updateItems();
            }
            if (mFixedItems.contains(item)) {
                updateFixedItems();
            }
        }
    };

    public DrawerView(Context context) {
        super(context);
        init(context);
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Taps on empty parts of the panel must not reach the content behind the drawer.
        setClickable(true);

        // Profile header
        mProfileView = new FrameLayout(context);
        mProfileView.setBackgroundColor(HEADER_COLOR);
        mProfileView.setVisibility(GONE);
        addView(mProfileView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(160)));

        LinearLayout profileText = new LinearLayout(context);
        profileText.setOrientation(VERTICAL);
        profileText.setPadding(dp(16), dp(16), dp(16), dp(16));
        mProfileView.addView(profileText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mProfileName = new TextView(context);
        mProfileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mProfileName.setTypeface(Typeface.DEFAULT_BOLD);
        styleHeaderText(mProfileName);
        profileText.addView(mProfileName);

        mProfileDescription = new TextView(context);
        mProfileDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        styleHeaderText(mProfileDescription);
        profileText.addView(mProfileDescription);

        // Items
        ScrollView scrollView = new ScrollView(context);
        addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        mItemsView = new LinearLayout(context);
        mItemsView.setOrientation(VERTICAL);
        mItemsView.setPadding(0, dp(8), 0, dp(8));
        scrollView.addView(mItemsView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Fixed items
        mFixedDivider = new View(context);
        mFixedDivider.setBackgroundColor(DIVIDER_COLOR);
        mFixedDivider.setVisibility(GONE);
        addView(mFixedDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)));

        mFixedItemsView = new LinearLayout(context);
        mFixedItemsView.setOrientation(VERTICAL);
        mFixedItemsView.setPadding(0, dp(8), 0, dp(8));
        mFixedItemsView.setVisibility(GONE);
        addView(mFixedItemsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public DrawerView addItem(DrawerItem item) {
        item.setOnItemChangedListener(mOnItemChangedListener);
        mItems.add(item);
        updateItems();
        return this;
    }

    public DrawerView setOnItemClickListener(DrawerItem.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public DrawerView addFixedItem(DrawerItem item) {
        item.setOnItemChangedListener(mOnItemChangedListener);
        mFixedItems.add(item);
        updateFixedItems();
        return this;
    }

    public DrawerView setOnFixedItemClickListener(DrawerItem.OnItemClickListener listener) {
        mOnFixedItemClickListener = listener;
        return this;
    }

    /**
     * Shows the header with this profile. A later call replaces the shown profile.
     */
    public DrawerView addProfile(DrawerProfile profile) {
        if (profile.getBackground() != null) {
            mProfileView.setBackground(profile.getBackground());
        } else {
            mProfileView.setBackgroundColor(HEADER_COLOR);
        }
        mProfileName.setText(profile.getName());
        mProfileDescription.setText(profile.getDescription());
        mProfileView.setVisibility(VISIBLE);
        return this;
    }

    private void updateItems() {
        fillList(mItemsView, mItems, false);
    }

    private void updateFixedItems() {
        fillList(mFixedItemsView, mFixedItems, true);
        int visibility = mFixedItems.isEmpty() ? GONE : VISIBLE;
        mFixedDivider.setVisibility(visibility);
        mFixedItemsView.setVisibility(visibility);
    }

    private void fillList(LinearLayout container, List<DrawerItem> items, boolean fixed) {
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            container.addView(createRow(items.get(i), i, fixed), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private View createRow(final DrawerItem item, final int position, final boolean fixed) {
        Context context = getContext();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        row.setPadding(dp(16), 0, dp(16), 0);
        // Touch feedback from the theme, if it has one.
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                && outValue.resourceId != 0) {
            row.setBackgroundResource(outValue.resourceId);
        }

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageDrawable(item.getImage());
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        imageParams.rightMargin = dp(32);
        row.addView(image, imageParams);

        TextView text = new TextView(context);
        text.setText(item.getTextPrimary());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(TEXT_COLOR);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerItem.OnItemClickListener listener = fixed ? mOnFixedItemClickListener : mOnItemClickListener;
                if (listener != null) {
                    listener.onClick(item, position, position);
                }
            }
        });
        return row;
    }

    private void styleHeaderText(TextView textView) {
        textView.setTextColor(Color.WHITE);
        // A shadow keeps the white text readable on a light background picture.
        textView.setShadowLayer(3f, 0f, 1f, 0x99000000);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
