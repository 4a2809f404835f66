/*
 * Binds a list of channels to RecyclerView rows in either a grid or a list layout. Each row shows
 * the channel name, a category label translated for Italian or French, the country, a thumbnail
 * loaded by Universal Image Loader and a favorite toggle. onCreateViewHolder builds the database
 * handler and reads the default shared preferences from the parent's context, and onBindViewHolder
 * depends on both being set. Tapping a card opens one of three player activities, chosen from the
 * player preference and the channel's link type, with the channel passed as the "channel" extra.
 * Toggling the favorite button writes the change straight to the database.
 */
package com.galdarex.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.home.R;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.IJKMediaPlayerRTMPActivity;
import com.galdarex.home.ui.MXPlayerActivity;
import com.galdarex.home.utils.DBHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    /**
     * Rows map one-to-one to this list, and every bind and click indexes it by adapter position. A
     * null list fails on the first getItemCount call.
     */
    private ArrayList<Channels> channels;
    /**
     * Null until the first onCreateViewHolder call, then replaced by a new handler on each later
     * call, so binds and toggles use the most recently created one.
     */
    private DBHandler db;
    private SharedPreferences SP;
    /**
     * Fixed at construction; selects channel_grid_adapter or channel_list_adapter for every row
     * the adapter creates.
     */
    private boolean isGrid;
    private DisplayImageOptions options;
    /**
     * When true, a card tap finishes the hosting activity and starts the player without a
     * transition, so the player replaces the current screen instead of stacking on top of it.
     */
    private boolean fromRelatedList = false;
    private TextView txtview;
    /**
     * Holds only the last grid root tinted for the Teal theme; each row keeps its colour after
     * this reference is overwritten.
     */
    private RelativeLayout relativeLayout;

    public CustomAdapter(boolean isGrid, boolean fromRelatedList, ArrayList<Channels> channels) {
        super();

        this.channels = channels;

        this.isGrid = isGrid;
        this.fromRelatedList = fromRelatedList;


        // Built once and shared by all rows. no_img stands in for an empty URI or a failed load,
        // and images are cached in memory and on disk. They are decoded as RGB_565, at two bytes
        // per pixel instead of four for ARGB_8888, and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A recycled row may have had either view hidden by an earlier bind, so both are shown
        // again before the checks below decide whether to hide them.
        holder.countryName.setVisibility(View.VISIBLE);
        holder.isFav.setVisibility(View.VISIBLE);


        holder.channelName.setText(channels.get(position).getChannelName());

        // SP is assigned in onCreateViewHolder, which RecyclerView always runs before the first
        // bind. The category name shows unchanged unless Italian or French lists a translation,
        // so a recycled row never keeps the previous channel's label.
        holder.catName.setText(channels.get(position).getCatName());
        // An unset preference reads as "", which takes the default branch and keeps the
        // untranslated name.
        switch (SP.getString("s_LanguageSettings", "")){
            case "Italian":
                // A category outside the eight listed keeps the text set before the outer switch;
                // a null category would throw NullPointerException, as any switch on a String
                // does.
                switch (
                        channels.get(position).getCatName()){
                    case "News":
                        holder.catName.setText("Notizia");
                        break;
                    case "Sports":
                        holder.catName.setText("Gli sport");
                        break;
                    case "Documentary":
                        holder.catName.setText("Documentario");
                        break;
                    case "Kids":
                        holder.catName.setText("Bambini");
                        break;
                    case "Food":
                        holder.catName.setText("Cibo");
                        break;
                    case "Entertainment":
                        holder.catName.setText("Divertimento");
                        break;
                    case "Movies":
                        holder.catName.setText("Film");
                        break;
                    case "Music":
                        holder.catName.setText("Musica");
                        break;
                }
                break;
            case "French":
                switch (channels.get(position).getCatName()){
                    case "News":
                        holder.catName.setText("Nouvelles");
                        break;
                    case "Sports":
                        holder.catName.setText("Des sports");
                        break;
                    case "Documentary":
                        holder.catName.setText("Documentaire");
                        break;
                    case "Kids":
                        holder.catName.setText("Des gamins");
                        break;
                    case "Food":
                        holder.catName.setText("Aliments");
                        break;
                    case "Entertainment":
                        holder.catName.setText("Divertissement");
                        break;
                    case "Movies":
                        holder.catName.setText("Films");
                        break;
                    case "Music":
                        holder.catName.setText("La musique");
                        break;
                }
                break;

                default:
                    holder.catName.setText(channels.get(position).getCatName());
                    break;
        }


        // Country code "OTH" hides the label. Its text is still set below, so the label is correct
        // if a later bind of this recycled row shows it again.
        if(channels.get(position).getCountryName().equals("OTH")){
            holder.countryName.setVisibility(View.GONE);
        }
        holder.countryName.setText(channels.get(position).getCountryName());


        // Channels in the NFL, NBA, NHL and MLB categories get no favorite toggle; every other
        // category keeps the toggle that was re-shown at the top.
        if(channels.get(position).getCatName().equals("NFL") || channels.get(position).getCatName().equals("NBA") ||
                channels.get(position).getCatName().equals("NHL") || channels.get(position).getCatName().equals("MLB")){
            holder.isFav.setVisibility(View.GONE);
        }

        // The URL is the fixed base followed by getChannelImg, so "logo.png" gives
        // ".../tv/logo.png". The listener shows the spinner and hides the image while loading,
        // then reverses that on both success and failure, so a failed row still shows no_img from
        // the options.
        ImageLoader.getInstance().displayImage("https://media.example/tv/"  + channels.get(position).getChannelImg(), holder.channelImg, options, new SimpleImageLoadingListener() {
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

        // Restores the toggle from the database on every bind. setChecked does not fire the
        // OnClickListener registered in ViewHolder, so this never writes back to the database.
        holder.isFav.setChecked(db.isChannelFav(channels.get(position).getPkId()));
    }

    @Override
    public CustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // A new DBHandler and preferences lookup are made for every holder, from the context of
        // the RecyclerView that asks for it.
        db = new DBHandler(parent.getContext());
        SP = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        // In the Teal theme the grid root rela_layout is painted #008080, while the list layout
        // swaps the cat_name badge to badge2. Any other theme leaves the layouts' own colours.
        if (this.isGrid) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_grid_adapter, parent, false);
            if(SP.getString("s_themeSettings", "").equals("Teal")){
                relativeLayout = view.findViewById(R.id.rela_layout);
                relativeLayout.setBackgroundColor(Color.parseColor("#008080"));
            }
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_adapter, parent, false);
            if(SP.getString("s_themeSettings", "").equals("Teal")){
                view.findViewById(R.id.cat_name).setBackgroundResource(R.drawable.badge2);
            }
        }

        return new ViewHolder(view);
    }

    /**
     * Looks up its child views once and listens for clicks on the card and the favorite toggle.
     * Both handlers read the row's channel through getAdapterPosition at click time, so a row that
     * has moved still opens its current channel.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView channelImg;
        public TextView channelName;
        public TextView catName;
        public ToggleButton isFav;
        public CardView channelCard;
        public ContentLoadingProgressBar loader;
        public TextView countryName;
        private Context context;

        public ViewHolder(View itemView) {
            super(itemView);

            // The item view's context starts the player, and in related-list mode it is cast to
            // AppCompatActivity to be finished; any other context type would throw
            // ClassCastException there.
            context = itemView.getContext();

            channelCard = itemView.findViewById(R.id.channel_card);
            channelImg = itemView.findViewById(R.id.channel_img);
            channelName = itemView.findViewById(R.id.channel_name);
            catName = itemView.findViewById(R.id.cat_name);
            isFav = itemView.findViewById(R.id.is_fav);
            countryName = itemView.findViewById(R.id.country_name);
            loader = itemView.findViewById(R.id.loader);

            channelCard.setOnClickListener(this);
            isFav.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            if (v instanceof CardView) {
                // "MX Player" takes priority over the link type. Any other value, including the
                // "GO Player" default, falls through to the getLinktoplay check.
                if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("s_PlayerSettings", "GO Player").equals("MX Player")) {
                    if (!fromRelatedList)
                        context.startActivity(new Intent(context, MXPlayerActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    else {
                        // The intent is built before finish, and startActivity is still called on
                        // the finishing activity's context. FLAG_ACTIVITY_NO_ANIMATION removes the
                        // transition between the two screens.
                        Intent intent = new Intent(context, MXPlayerActivity.class).putExtra("channel", channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity) context).finish();
                        context.startActivity(intent);
                    }
                } else if (channels.get(getAdapterPosition()).getLinktoplay().equals("1")){
                    if (!fromRelatedList)
                        context.startActivity(new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    else {
                        Intent intent = new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel", channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity) context).finish();
                        context.startActivity(intent);
                    }
                } else {
                    if (!fromRelatedList)
                        context.startActivity(new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    else {
                        Intent intent = new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel", channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity) context).finish();
                        context.startActivity(intent);
                    }
                }
            }

            // By the time onClick runs the toggle has already flipped. Checked means the user just
            // turned it on, so the channel is added; unchecked removes it by primary key.
            if (v instanceof ToggleButton) {
                if (isFav.isChecked()) {
                    db.addFavorite(channels.get(getAdapterPosition()));
                } else {
                    db.removeFavoriteByChannelId(channels.get(getAdapterPosition()).getPkId());
                }
            }
        }
    }
}
