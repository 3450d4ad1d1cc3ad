/*
 * Binds HotWord items to RecyclerView rows of thumbnail, title and subtitle, with thumbnails
 * fetched over the network through a Volley ImageLoader. A tap reports the row's current position
 * to an optional listener. Click handlers are attached only when a row binds while a listener is
 * set, so the listener should be set before rows bind.
 */
package com.example.hotword.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.example.hotword.MyApplication;
import com.example.hotword.R;
import com.example.hotword.model.HotWord;

import java.util.List;

public final class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final private Context context;

    private static RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Held by reference, so counts and binding always see the caller's current list; it must not
     * be null.
     */
    private List<HotWord> items;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    OnItemClickListener listener;

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HotWordAdapter(Context context, List<HotWord> hotWords) {
        this.context = context;
        this.items = hotWords;

        // The first adapter opens the Volley request queue that every later one shares. Images go
        // through the shared cache from MyApplication.getTrendCache().
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        imageLoader = new ImageLoader(requestQueue, MyApplication.getTrendCache());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the parent for its layout params but attachToRoot false, since
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_hotword, parent, false);
        return new HotWordViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final HotWordViewHolder holder = (HotWordViewHolder) viewHolder;

        // Stored image URLs are treated as scheme-relative, so http: is prepended; rows whose URL
        // is null skip the load.
        if (items.get(position).getImageUrl() != null)
            holder.thumbnailView.setImageUrl("http:" + items.get(position).getImageUrl(), imageLoader);
        // Titles may carry HTML markup; fromHtml parses it and toString keeps only the text.
        holder.titleView.setText(Html.fromHtml(items.get(position).getTitle()).toString());
        holder.subtitleView.setText(items.get(position).getSubtitle());

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time, so the reported index stays right
                    // if rows moved after binding.
                    listener.onItemClick(holder.getAdapterPosition());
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

    final class HotWordViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private NetworkImageView thumbnailView;

        public HotWordViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.sub_title);
            thumbnailView = (NetworkImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
