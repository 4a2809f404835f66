/*
 * Binds a list of channels to grid cells, each showing a name, a category, a logo loaded over the
 * network and a favorite toggle. getView inflates a cell only when no recycled view is given,
 * caches its child views in a ViewHolder stored as the view's tag, and rebinds that holder on
 * every call. The favorite state is read from and written to the DBHandler built in the
 * constructor, keyed by each channel's primary key, so the toggle reflects stored favorites.
 */
package com.galdarex.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.ContentLoadingProgressBar;

import com.galdarex.home.R;
import com.galdarex.home.model.Channels;
import com.galdarex.home.utils.DBHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    /**
     * One set of options is shared by every logo request: the no_img drawable for an empty or
     * failed URI, memory and disk caching, and a 300 ms fade-in.
     */
    private DisplayImageOptions options;
    private DBHandler db;
    /**
     * The caller's list is kept by reference, so count and items follow it directly; a caller that
     * changes it must notify the adapter.
     */
    private ArrayList<Channels> channels;
    private LayoutInflater inflater;

    public GridAdapter(Context context, ArrayList<Channels> channels) {
        this.inflater = LayoutInflater.from(context);
        this.db = new DBHandler(context);
        this.channels = channels;

        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override public int getCount() {
        return this.channels.size();
    }

    @Override public Object getItem(int position) {
        return this.channels.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView already carries its ViewHolder in its tag, so findViewById runs only
     * when a new cell is inflated.
     */
    @Override public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.channel_grid_adapter, parent, false);
            convertView.setTag(holder);
            holder.channelImg = convertView.findViewById(R.id.channel_img);
            holder.channelName = convertView.findViewById(R.id.channel_name);
            holder.catName = convertView.findViewById(R.id.cat_name);
            holder.isFav = convertView.findViewById(R.id.is_fav);
            holder.countryName = convertView.findViewById(R.id.country_name);
            holder.loader = convertView.findViewById(R.id.loader);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.channelName.setText(this.channels.get(position).getChannelName());
        holder.catName.setText(this.channels.get(position).getCatName());
        holder.countryName.setText("B");

        // The URL is a fixed base path plus the channel's image name. The listener shows the
        // loader and hides the image while loading, then restores the image on both success and
        // failure, so a failed load ends on the no_img fallback rather than a spinner.
        ImageLoader.getInstance().displayImage("https://media.example/tv/" + this.channels.get(position).getChannelImg(),
                holder.channelImg, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.loader.setVisibility(View.VISIBLE);
                holder.channelImg.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.loader.setVisibility(View.GONE);
                holder.channelImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.loader.setVisibility(View.GONE);
                holder.channelImg.setVisibility(View.VISIBLE);
            }
        });

        // An OnClickListener, not a checked-change listener, handles the toggle, so this
        // programmatic setChecked on a recycled cell never writes to the database.
        holder.isFav.setChecked(this.db.isChannelFav(this.channels.get(position).getPkId()));
        holder.isFav.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // By the time onClick runs the ToggleButton has already flipped, so checked means
                // the user just marked it. The whole channel is then added, while unchecking
                // removes by primary key.
                if (holder.isFav.isChecked()) {
                    db.addFavorite(channels.get(position));
                }
                else {
                    db.removeFavoriteByChannelId(channels.get(position).getPkId());
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public TextView channelName, catName, countryName;
        public ImageView channelImg;
        public ToggleButton isFav;
        public ContentLoadingProgressBar loader;
    }
}
