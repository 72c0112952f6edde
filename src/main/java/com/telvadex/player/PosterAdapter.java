/*
 * Shows entries as a grid of poster cards, each an image filling the card above a one-line title
 * strip. The adapter keeps its own copy of the list, and updateData replaces that copy and
 * refreshes every card. Card height, text size and poster load size grow with the screen's
 * smallest width through screenScale. A focus listener gives D-pad highlight and zoom feedback,
 * and clicks are passed to the Listener with the entry bound to that card.
 */
package com.telvadex.player;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.Holder> {
    public interface Listener {
        void onClick(MediaEntry entry);
    }

    private final List<MediaEntry> items;
    private final Listener listener;

    public PosterAdapter(List<MediaEntry> items, Listener listener) {
        // Copies the list, so the caller's later changes do nothing until they are passed through
        // updateData.
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    public void updateData(List<MediaEntry> nextItems) {
        items.clear();
        // A null list is taken as empty, which leaves an empty grid.
        if (nextItems != null) items.addAll(nextItems);
        // Redraws all cards, since no per-item changes are worked out.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(3, 3, 3, 3);
        card.setFocusable(true);
        card.setClickable(true);

        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundColor(Color.rgb(20, 20, 24));
        // Zero height with weight 1 lets the image take whatever card height the title strip
        // leaves.
        card.addView(image, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView title = new TextView(parent.getContext());
        title.setTextColor(Color.WHITE);
        // Text size in sp follows the screen scale: a 600dp smallest width gives scale 2, so 7sp
        // becomes 14sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSp(parent, 7f));
        title.setSingleLine(true);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(dp(parent, 3), 0, dp(parent, 3), 0);
        title.setBackgroundColor(Color.rgb(138, 111, 39));
        card.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Card compacta para TV box: 110dp de alto, escalado según la pantalla.
        int cardHeight = scaledPx(parent, 110f);
        // Card height example: at a 600dp smallest width and density 2, 110 x 2 x 2 gives 440px,
        // with a 2dp margin on each side.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
        int margin = dp(parent, 2);
        params.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(params);

        Holder holder = new Holder(card, image, title);
        // Each focus change sets a new rounded background and a new scale. Focus gives a dark
        // fill, a 4px gold border and 4.5% zoom. Losing focus gives a transparent fill, a 1px gray
        // border and scale 1. Before any focus event, the card has none of these backgrounds.
        card.setOnFocusChangeListener((v, hasFocus) -> {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(hasFocus ? Color.rgb(28, 34, 43) : Color.TRANSPARENT);
            bg.setCornerRadius(8f);
            bg.setStroke(hasFocus ? 4 : 1,
                    hasFocus ? Color.rgb(255, 207, 74) : Color.rgb(60, 60, 68));
            v.setBackground(bg);
            v.setScaleX(hasFocus ? 1.045f : 1f);
            v.setScaleY(hasFocus ? 1.045f : 1f);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The poster is loaded at a fixed scaled size, for example 280x360px at a 600dp smallest
        // width and density 2, whatever the card's actual size. A black placeholder shows while it
        // loads.
        MediaEntry item = items.get(position);
        holder.title.setText(item.name);
        // Póster cargado en tamaño reducido y sin animación.
        Glide.with(holder.image)
                .load(item.image)
                .override(scaledPx(holder.image, 70f), scaledPx(holder.image, 90f))
                .dontAnimate()
                .placeholder(android.R.color.black)
                .into(holder.image);
        // The click listener is set again on every bind and holds the entry bound at that time, so
        // a reused card reports the entry it now shows.
        holder.itemView.setOnClickListener(v -> listener.onClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        Holder(View itemView, ImageView image, TextView title) {
            super(itemView);
            this.image = image;
            this.title = title;
        }
    }

    private static int dp(View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    // Escala según el ancho mínimo de pantalla (base 300dp), limitada entre 1 y 3.6.
    private static float screenScale(View view) {
        // The scale is the smallest screen width over 300dp: 240dp is raised to 1, 450dp gives
        // 1.5, and 1280dp (4.27) is capped at 3.6.
        float smallestWidthDp = view.getResources().getConfiguration().smallestScreenWidthDp;
        float scale = smallestWidthDp / 300f;
        if (scale < 1f) scale = 1f;
        if (scale > 3.6f) scale = 3.6f;
        return scale;
    }

    private static int scaledPx(View view, float value) {
        // Pixel size is the dp value times the screen scale times the density, then rounded: 70dp
        // at scale 1.5 and density 2 gives 210px.
        return Math.round(value * screenScale(view) * view.getResources().getDisplayMetrics().density);
    }

    private static float scaledSp(View view, float value) {
        return value * screenScale(view);
    }
}
