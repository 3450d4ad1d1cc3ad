/*
 * Binds HotWord keywords to tag chips in a RecyclerView. Each bind gives the chip one of seven
 * random background and text-colour styles and a scale-in animation whose length grows with its
 * position. Row 11 shows a fixed orange label instead of a keyword. Taps report the chip's current
 * position to an optional listener, which must be set before rows bind to take effect.
 */
package com.example.hotword.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hotword.R;
import com.example.hotword.model.HotWord;

import java.util.List;
import java.util.Random;

public final class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final private Context context;

    private List<HotWord> items;
    /**
     * Overwritten on every bind, so they only refer to the most recently bound chip's animators.
     */
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    /**
     * A fresh style is drawn on each bind, so a chip can change colour when it scrolls back into
     * view.
     */
    private Random random = new Random();

    public interface OnTagClickListener {
        public void onTagClick(int position);
    }

    OnTagClickListener listener;

    public final void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public TagAdapter(Context context, List<HotWord> hotWords) {
        this.context = context;
        this.items = hotWords;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        return new TagViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final TagViewHolder holder = (TagViewHolder) viewHolder;

        // Position 11, the twelfth row, shows the fixed label and gets none of the styles below.
        // Since getItemCount is the list size, it appears only when the list has at least 12
        // items, and items.get(11) is never read.
        if (position != 11) {
            holder.tagView.setText(items.get(position).getKeyword());
            // one of the seven styles below, 1 to 7
            final int style = random.nextInt(7) + 1;

            // Exactly one branch runs. Each pairs a background drawable with a text colour, and
            // styles 1, 3, 4 and 5 share the same text colour.
            if (style == 1) {
                holder.tagView.setBackgroundResource(R.drawable.tw__control_bg_selector);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
            } else if (style == 2) {
                holder.tagView.setBackgroundResource(R.drawable.gradient_red);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tw__solid_white));
            } else if (style == 3) {
                holder.tagView.setBackgroundResource(R.drawable.gradient_blue);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
            } else if (style == 4) {
                holder.tagView.setBackgroundResource(R.drawable.gradient_green);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
            } else if (style == 5) {
                holder.tagView.setBackgroundResource(R.drawable.gradient_grey);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tab_text_selected));
            } else if (style == 6) {
                holder.tagView.setBackgroundResource(R.drawable.gradient_yellow);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tab_text_unselect));
            } else if (style == 7) {
                holder.tagView.setBackgroundResource(R.drawable.gradient_purple);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.tw__composer_black));
            }
        } else {

            holder.tagView.setText("换一批");
            holder.tagView.setTextColor(context.getResources().getColor(R.color.default_orange));
        }

        // Three evenly spaced values: the chip grows from 0 to full size in the first half of the
        // duration and holds for the second half.
        scaleXAnimator = ObjectAnimator.ofFloat(holder.tagView, "scaleX", 0.0f, 1.0f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(holder.tagView, "scaleY", 0.0f, 1.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        // Staggered by row: position 0 runs 350 ms, position 5 runs 750 ms, position 11 runs 1230
        // ms.
        animatorSet.setDuration(350 + 80 * position);
        animatorSet.start();

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the bound one, so it
                    // stays right after rows move.
                    listener.onTagClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    final class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);

            tagView = (TextView) itemView.findViewById(R.id.tag_text);
        }
    }
}
