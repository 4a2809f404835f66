/*
 * Shows favorite channels in the list layout, with a delete button in place of the favorite toggle
 * and category names translated for Italian or French. onCreateViewHolder creates the database
 * handler and reads the preferences, and binding and removal both depend on them. A card tap opens
 * a player activity picked from the player preference and the channel's link type. Inside
 * FavoriteActivity, the delete button removes a row through remove(int, RecyclerView), which
 * offers an UNDO snackbar and records the channel in toRemove. Any other host uses remove(int,
 * Context), which deletes at once and sends an update broadcast.
 */
package com.galdarex.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.galdarex.home.R;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.FavoriteActivity;
import com.galdarex.home.ui.IJKMediaPlayerRTMPActivity;
import com.galdarex.home.ui.MXPlayerActivity;
import com.galdarex.home.utils.DBHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    /**
     * Holds channels removed through the snackbar path and not yet restored. UNDO is the only
     * place an entry leaves this list, and confirmRemove reads it without clearing it.
     */
    private ArrayList<Channels> toRemove = new ArrayList<>();
    /**
     * The adapter's data set. Both remove overloads, UNDO and confirmRemove change it in place.
     */
    private ArrayList<Channels> channels;
    private DBHandler db;
    private DisplayImageOptions options;
    /**
     * When true, a card tap finishes the hosting activity before starting the player, with no
     * transition; when false, the player opens on top.
     */
    private boolean isFragment;
    private SharedPreferences SP;

    public FavoriteAdapter(ArrayList<Channels> channels, boolean isFragment) {
        super();
        this.channels = channels;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        this.isFragment = isFragment;
    }

    /**
     * For each recorded channel, deletes the favorite by primary key and drops the channel from
     * the list. Channels removed by the snackbar path are already gone from both, so
     * channels.remove(Object) returns false and changes nothing, and no notify call follows. db
     * must already be set by onCreateViewHolder.
     */
    public void confirmRemove() {

        for (Channels ch : toRemove) {
            db.removeFavoriteByChannelId(ch.getPkId());
            channels.remove(ch);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.channelName.setText(channels.get(position).getChannelName());



        // The raw name shows unless Italian or French lists a translation, so a recycled row
        // never keeps its previous label.
        holder.catName.setText(channels.get(position).getCatName());
        // An unset preference reads as "", which takes the default branch and shows the raw
        // category name.
        switch (SP.getString("s_LanguageSettings", "")){
            case "Italian":
                // A category not in the eight listed keeps the raw name set above; a null category
                // would throw NullPointerException at equals.
                if (channels.get(position).getCatName().equals("Entertainment")) {
                    holder.catName.setText("Divertimento");
                } else if (channels.get(position).getCatName().equals("Movies")) {
                    holder.catName.setText("Film");
                } else if (channels.get(position).getCatName().equals("Music")) {
                    holder.catName.setText("Musica");
                } else if (channels.get(position).getCatName().equals("News")) {
                    holder.catName.setText("Notizia");
                } else if (channels.get(position).getCatName().equals("Sports")) {
                    holder.catName.setText("Gli sport");
                } else if (channels.get(position).getCatName().equals("Documentary")) {
                    holder.catName.setText("Documentario");
                } else if (channels.get(position).getCatName().equals("Kids")) {
                    holder.catName.setText("Bambini");
                } else if (channels.get(position).getCatName().equals("Food")) {
                    holder.catName.setText("Cibo");
                }
                break;
            case "French":
                if (channels.get(position).getCatName().equals("Entertainment")) {
                    holder.catName.setText("Divertissement");
                } else if (channels.get(position).getCatName().equals("Movies")) {
                    holder.catName.setText("Films");
                } else if (channels.get(position).getCatName().equals("Music")) {
                    holder.catName.setText("La musique");
                } else if (channels.get(position).getCatName().equals("News")) {
                    holder.catName.setText("Nouvelles");
                } else if (channels.get(position).getCatName().equals("Sports")) {
                    holder.catName.setText("Des sports");
                } else if (channels.get(position).getCatName().equals("Documentary")) {
                    holder.catName.setText("Documentaire");
                } else if (channels.get(position).getCatName().equals("Kids")) {
                    holder.catName.setText("Des gamins");
                } else if (channels.get(position).getCatName().equals("Food")) {
                    holder.catName.setText("Aliments");
                }
                break;

            default:
                holder.catName.setText(channels.get(position).getCatName());
                break;
        }


        // The country code is always shown here, "OTH" included.
        holder.countryName.setText(channels.get(position).getCountryName());

        // The URL is the fixed base plus getChannelImg. The spinner is visible while loading, and
        // the image is visible after success or failure, with no_img from the options on failure
        // or an empty name.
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

        // Every favorites row hides the toggle and shows the delete button, so the layout's
        // default visibility for either view has no effect.
        holder.isFav.setVisibility(View.GONE);
        holder.btnDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reassigned on each holder creation, so removals use the handler from the most recently
        // created holder.
        db = new DBHandler(parent.getContext());
        SP = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        // Always uses the list layout; the Teal theme only swaps the category badge to badge2.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_adapter, parent, false);
        if(SP.getString("s_themeSettings", "").equals("Teal")){
            view.findViewById(R.id.cat_name).setBackgroundResource(R.drawable.badge2);
        }
        return new ViewHolder(view);
    }

    /**
     * Immediate removal with no undo. The item is fetched by position, taken out of the list and
     * announced with notifyItemRemoved at the same position. It is then deleted from favorites by
     * primary key, and an implicit broadcast with the UPDATE_LISTS action goes to any registered
     * receiver. Removing position 3 of 6 leaves 5 rows and shifts the last two up by one.
     */
    public void remove(int position, Context context) {
        Channels ch = channels.get(position);
        channels.remove(ch);
        notifyItemRemoved(position);
        db.removeFavoriteByChannelId(ch.getPkId());

        context.sendBroadcast(new Intent("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
    }


    /**
     * Finds its child views once and wires click listeners to the card and the delete button. The
     * toggle gets no listener, since every bind hides it.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView channelImg;
        public TextView channelName;
        public TextView catName;
        public ToggleButton isFav;
        public CardView channelCard;
        public ContentLoadingProgressBar loader;
        private ImageButton btnDelete;
        public TextView countryName;

        /**
         * The item view's context starts players, is cast to finish the host in fragment mode,
         * picks the removal path and shows the toast.
         */
        private Context context;

        public ViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            channelCard = itemView.findViewById(R.id.channel_card);
            channelImg = itemView.findViewById(R.id.channel_img);
            channelName = itemView.findViewById(R.id.channel_name);
            catName = itemView.findViewById(R.id.cat_name);
            isFav = itemView.findViewById(R.id.is_fav);
            loader = itemView.findViewById(R.id.loader);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            countryName = itemView.findViewById(R.id.country_name);

            channelCard.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v instanceof CardView) {
                // Any value other than "MX Player", including the "GO" default, falls through to
                // getLinktoplay: "1" opens the RTMP player, anything else the HTTP one.
                if (PreferenceManager.getDefaultSharedPreferences(v.getContext()).getString("s_PlayerSettings", "GO").equals("MX Player")) {
                    if (!isFragment)
                        context.startActivity(new Intent(context, MXPlayerActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    else {
                        Intent intent = new Intent(context, MXPlayerActivity.class).putExtra("channel", channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity) context).finish();
                        context.startActivity(intent);
                    }
                } else if (channels.get(getAdapterPosition()).getLinktoplay().equals("1")){
                    if (!isFragment)
                        context.startActivity(new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    else {
                        Intent intent = new Intent(context, IJKMediaPlayerRTMPActivity.class).putExtra("channel", channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity) context).finish();
                        context.startActivity(intent);
                    }
                } else {
                    if (!isFragment)
                        context.startActivity(new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    else {
                        Intent intent = new Intent(context, ExoMediaPlayerHTTPActivity.class).putExtra("channel", channels.get(getAdapterPosition()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        ((AppCompatActivity) context).finish();
                        context.startActivity(intent);
                    }
                }
            }

            // This check uses the view id rather than the type, so it runs independently of the
            // card branch above. Inside FavoriteActivity, removal goes through its channelList
            // RecyclerView and the undo snackbar; any other host removes at once and confirms with
            // a long toast.
            if (v.getId() == R.id.btn_delete) {
                if (context instanceof FavoriteActivity) {
                    remove(getAdapterPosition(), ((FavoriteActivity) context).channelList);
                }
                else {
                    remove(getAdapterPosition(), context);
                    Toast.makeText(context, "Favorite Removed.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Undoable removal. The snackbar is built and shown first; then the list, the adapter and the
     * database all change at once, and the channel is recorded in toRemove. Removing position 2 of
     * 5 leaves 4 rows, and UNDO puts the same channel back at 2, notifies the insert, scrolls to
     * it, drops it from toRemove and re-adds the favorite.
     */
    public void remove(final int position, final RecyclerView view) {
        final Channels ch = channels.get(position);

        final Snackbar s = Snackbar.make(view, "Favorite removed.", Snackbar.LENGTH_LONG);
        s.setAction("UNDO",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reinserts at the position captured when the snackbar was made, using the final
                // locals position and ch.
                channels.add(position, ch);
                notifyItemInserted(position);
                view.scrollToPosition(position);
                toRemove.remove(ch);
                db.addFavorite(ch);
            }
        })
                .show();
        channels.remove(ch);
        notifyItemRemoved(position);
        db.removeFavoriteByChannelId(ch.getPkId());
        // Recorded after the database delete, so confirmRemove sees every channel removed this way
        // that UNDO has not restored.
        toRemove.add(ch);
    }
}
