/*
 * Shows a list of entries as list rows. Each row holds a thumbnail, the 1-based position and a
 * single-line name. Rows are built in code the first time and reused after that, so the child
 * order set when building (image, number, name) is what binding depends on. The list is held by
 * reference, so getCount and getView always see the caller's current contents.
 */
package com.telvadex.player;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    private final List<MediaEntry> items;

    public ChannelAdapter(List<MediaEntry> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Any recycled LinearLayout is reused without checks, on the assumption that this method
        // built it with its three children in this order.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(parent.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(7, 4, 7, 4);
            row.setBackgroundColor(Color.rgb(30, 29, 39));

            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(image, new LinearLayout.LayoutParams(dp(parent, 28), dp(parent, 28)));

            TextView number = new TextView(parent.getContext());
            number.setTextColor(Color.LTGRAY);
            number.setTextSize(11);
            number.setGravity(Gravity.CENTER);
            row.addView(number, new LinearLayout.LayoutParams(dp(parent, 38), dp(parent, 36)));

            TextView name = new TextView(parent.getContext());
            name.setTextColor(Color.WHITE);
            name.setTextSize(12.5f);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 gives the name all the width left after the fixed 28dp
            // image and 38dp number, and a long name is cut with an ellipsis.
            row.addView(name, new LinearLayout.LayoutParams(0, dp(parent, 36), 1));
        }

        ImageView image = (ImageView) row.getChildAt(0);
        TextView number = (TextView) row.getChildAt(1);
        TextView name = (TextView) row.getChildAt(2);
        MediaEntry item = items.get(position);
        // The shown number is the position plus one, so position 0 reads "1".
        number.setText(String.valueOf(position + 1));
        name.setText(item.name);
        // Glide ties the request to the image view, so on a reused row the new load replaces the
        // one started for the old item.
        Glide.with(image).load(item.image).fitCenter().into(image);
        return row;
    }

    private static int dp(View view, int value) {
        // Converts dp to pixels and rounds: at density 1.5, 28dp becomes 42px.
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }
}
