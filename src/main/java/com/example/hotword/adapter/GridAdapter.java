/*
 * Shows AppEntry items in a grid as an icon and label, and starts the entry's component when a
 * cell is tapped. setItems swaps the list by reference and the caller must call
 * notifyDataSetChanged afterwards; with no list set the grid is empty.
 */
package com.example.hotword.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hotword.R;
import com.example.hotword.model.AppEntry;

import java.util.ArrayList;

public final class GridAdapter extends BaseAdapter {

    Context context;

    ArrayList<AppEntry> items;

    public GridAdapter(Context context) {
        this.context = context;
    }

    public final void setItems(ArrayList<AppEntry> items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int i) {

        Object item = null;

        // An index past the end gives null instead of throwing.
        if (items != null && i < items.size()) {
            item = items.get(i);
        }

        return item;
    }

    @Override
    public final long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_icon_text, null);

            // The listener is attached only when a view is inflated. Recycled views keep it and
            // read the entry from the tag set below, so a tap launches what the cell shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Object object = v.getTag();
                    if (object instanceof AppEntry) {

                        Intent intent = new Intent();
                        // Needed because the context may not be an Activity; SearchActivity passes
                        // the application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(((AppEntry) object).component);

                        try {
                            // If the component cannot be started, the tap does nothing.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // the activity could not be started; ignore
                        }
                    }
                }
            });
        }

        if (items != null) {
            AppEntry entry = items.get(i);

            TextView textView = (TextView) view.findViewById(R.id.text_view);
            textView.setText(entry.label);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            imageView.setImageBitmap(entry.icon);

            view.setTag(entry);
        }

        return view;
    }
}
