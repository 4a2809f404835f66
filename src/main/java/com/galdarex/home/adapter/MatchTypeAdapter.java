/*
 * Supplies a spinner of match types. The closed spinner shows only a title in an action-bar item
 * layout, while the open drop-down shows each type's name beside an icon loaded from the media
 * base path. Both views take their text from getTitle. The two kinds of row are told apart by
 * their tags: drop-down rows carry a ViewHolder, and the closed view carries the string
 * "NON_DROPDOWN".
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

import com.galdarex.home.R;
import com.galdarex.home.model.MatchType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MatchTypeAdapter extends BaseAdapter {
    private DisplayImageOptions options;
    private ArrayList<MatchType> matchTypes;
    private LayoutInflater inflater;

    public MatchTypeAdapter(Context context, ArrayList<MatchType> matchTypes) {
        this.inflater = LayoutInflater.from(context);
        this.matchTypes = matchTypes;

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

    /**
     * Returns the type's name for an index inside the list and "All Matches" for any other index.
     * For example, with 3 types, position 3 or -1 yields "All Matches".
     */
    private String getTitle(int position) {
        return ((position >= 0) && (position < matchTypes.size())) ? matchTypes.get(position).getName() : "All " +
                "Matches";
    }

    @Override public int getCount() {
        return this.matchTypes.size();
    }

    /**
     * Drop-down rows reuse the ViewHolder in their tag, so only newly inflated rows look up their
     * views; the icon is loaded from the base path plus the type's image name.
     */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.match_type_spinner_list_item, parent, false);
            holder.matchTypeImg = convertView.findViewById(R.id.match_type_img);
            holder.matchTypeName = convertView.findViewById(R.id.match_type_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.matchTypeName.setText(this.getTitle(position));
        ImageLoader.getInstance().displayImage("https://media.example/tv/" + this.matchTypes.get(position).getImg(),
                holder.matchTypeImg, this.options);
        return convertView;
    }

    @Override public Object getItem(int position) {
        return this.matchTypes.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * A convertView without the "NON_DROPDOWN" tag, such as a drop-down row whose tag is a
     * ViewHolder, is not reused, so the two layouts never mix. The title goes into the layout's
     * view with the framework id text1.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = this.inflater.inflate(R.layout.match_type_spinner_item_actionbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(this.getTitle(position));
        return convertView;
    }

    private static class ViewHolder {
        TextView matchTypeName;
        ImageView matchTypeImg;
    }
}
