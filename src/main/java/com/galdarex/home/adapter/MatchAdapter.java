/*
 * Feeds an expandable list in which each group is a match and each group has exactly one child
 * row. The group row shows the name, date, times, series, a type icon and a blinking live marker.
 * The child row is a container refilled on every bind with one small card per stream channel of
 * the match, or a notice text when the match has none. Tapping a card reads the player preference
 * from the default SharedPreferences and starts a player activity with the channel as an extra.
 * When isFragment was set, the hosting activity is finished first.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.galdarex.home.R;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Match;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.MXPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MatchAdapter extends BaseExpandableListAdapter {
    private DisplayImageOptions options;
    private ArrayList<Match> allMatches;
    private LayoutInflater inflater;
    Context context;
    /**
     * When true, a card tap casts the row's context to AppCompatActivity and finishes it before
     * launching the player, so that context must be such an activity.
     */
    private boolean isFragment;

    public MatchAdapter(Context context, ArrayList<Match> allMatches, boolean isFragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allMatches = allMatches;
        this.isFragment = isFragment;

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

    //child related methods

    @Override public Object getChild(int groupPosition, int childPosition) {
        return allMatches.get(groupPosition).getChannel().get(childPosition);
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * childPosition is not used for rendering, because the single child row shows every channel of
     * the group at once.
     */
    @Override public View getChildView(
            int groupPosition, final int childPosition, boolean isLastChild, final View convertView,
            ViewGroup parent
    ) {
        final ChildHolder holder;
        View result = convertView;


        if (convertView == null) {
            holder = new ChildHolder();
            result = this.inflater.inflate(R.layout.live_match_list_child_view, parent, false);
            holder.hLayout = result.findViewById(R.id.child_list_container);
            result.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
            result = convertView;
        }

        // The container is cleared before refilling, otherwise a recycled row would keep the
        // previous match's cards ahead of the new ones.
        holder.hLayout.removeAllViews();

        if(allMatches.get(groupPosition).getChannel().size() > 0) {
            ArrayList<Channels> channels = allMatches.get(groupPosition).getChannel();

            for (int i = 0; i < channels.size(); i++) {
                // Each card is inflated without a parent, so the card layout's root layout_*
                // attributes are dropped and addView applies the container's default layout
                // params.
                LayoutInflater linflater = (LayoutInflater) result.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vv = linflater.inflate(R.layout.channel_list_small, null);
                CardView channelCard = vv.findViewById(R.id.channel_card);
                TextView channelName = vv.findViewById(R.id.channel_name);
                ImageView channelImg = vv.findViewById(R.id.channel_img);
                channelName.setText(channels.get(i).getChannelName());

                ImageLoader.getInstance().displayImage("https://media.example/tv/" + channels.get(i).getChannelImg(), channelImg, this.options);

                // The channel and row are copied into final locals so each anonymous listener
                // captures its own iteration's values, and each card launches its own channel.
                final Channels channel = channels.get(i);
                final View finalResult = result;

                channelCard.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                        // "GO" is returned when the preference is unset. Only the exact value "MX
                        // Player" selects MXPlayerActivity, and every other value falls through to
                        // the ExoMediaPlayerHTTPActivity branch.
                        String player = sp.getString("s_PlayerSettings", "GO");

                        if (player.equals("MX Player")) {
                            // Finishing first removes the host from the back stack once the player
                            // opens; its context is still used for the startActivity call that
                            // follows.
                            if (isFragment){
                                ((AppCompatActivity) finalResult.getContext()).finish();
                                finalResult
                                        .getContext()
                                        .startActivity(new Intent(finalResult.getContext(), MXPlayerActivity.class).putExtra("channel", channel));
                            }
                            else {
                                finalResult
                                        .getContext()
                                        .startActivity(new Intent(finalResult.getContext(), MXPlayerActivity.class).putExtra("channel", channel));
                            }
                        }
                        else {
                            // Whether or not the link flag equals "1", this branch starts
                            // ExoMediaPlayerHTTPActivity with the channel extra, and only
                            // isFragment decides whether the host is finished first.
                            if (channel.getLinktoplay().equals("1")) {
                                if (isFragment){
                                    ((AppCompatActivity) finalResult.getContext()).finish();
                                    finalResult
                                            .getContext()
                                            .startActivity(new Intent(finalResult.getContext(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel));
                                }
                                else {
                                    finalResult
                                            .getContext()
                                            .startActivity(new Intent(finalResult.getContext(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel));
                                }
                            }
                            else {
                                if (isFragment){
                                    ((AppCompatActivity) finalResult.getContext()).finish();
                                    finalResult
                                            .getContext()
                                            .startActivity(new Intent(finalResult.getContext(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel));
                                }
                                else {
                                    finalResult
                                            .getContext()
                                            .startActivity(new Intent(finalResult.getContext(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel));
                                }
                            }
                        }
                    }
                });

                holder.hLayout.addView(vv);
            }
        }
        else {
            // For a match with no channels, the notice is built in code rather than inflated.
            // setMargins and setPadding take pixels here, so the 10-unit spacing does not scale
            // with screen density.
            TextView channelName = new TextView(result.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 10, 0);
            channelName.setLayoutParams(params);
            channelName.setText("Streams will only appear 1 hour before the start of the match.");
            channelName.setPadding(10, 10, 10, 10);
            channelName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.hLayout.addView(channelName);
        }

        return result;
    }

    /**
     * Every group reports one child, even with zero channels, so expanding any match shows exactly
     * one row: either all its cards side by side or the notice.
     */
    @Override public int getChildrenCount(int groupPosition) {
        return 1;
    }

    private static class ChildHolder {
        LinearLayout hLayout;
    }


    //parent related methods

    @Override public Object getGroup(int groupPosition) {
        return allMatches.get(groupPosition);
    }

    @Override public int getGroupCount() {
        return allMatches.size();
    }

    @Override public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override public View getGroupView(
            final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent
    ) {
        ParentHolder holder;
        View result = convertView;

        if (convertView == null) {
            holder = new ParentHolder();
            result = this.inflater.inflate(R.layout.live_match_list_header_view_changed, parent, false);
            holder.matchName = result.findViewById(R.id.match_name);
            holder.matchTypeImage = result.findViewById(R.id.match_type_img);
            holder.startDate = result.findViewById(R.id.date);
            holder.startTime = result.findViewById(R.id.start_time);
            holder.endTime = result.findViewById(R.id.end_time);
            holder.live = result.findViewById(R.id.live);
            holder.series = result.findViewById(R.id.series);
            holder.liveContainer = result.findViewById(R.id.live_container);
            result.setTag(holder);
        } else {
            holder = (ParentHolder) convertView.getTag();
            result = convertView;
        }


        holder.matchName.setText(allMatches.get(groupPosition).getName());
        holder.startDate.setText(allMatches.get(groupPosition).getStartDate());
        holder.startTime.setText(allMatches.get(groupPosition).getStartTime());
        holder.endTime.setText(allMatches.get(groupPosition).getEndTime());
        holder.series.setText(allMatches.get(groupPosition).getSeries());

        // The type icon uses the same base path and shared display options as the channel logos.
        ImageLoader.getInstance().displayImage("https://media.example/tv/" + allMatches.get(groupPosition).getMatchTypeImg(),
                holder.matchTypeImage, this.options);

        // Only the exact string "1" marks a match as live; any other value hides the marker
        // container. The animation fades the live text from transparent to opaque over 500 ms,
        // plays back in reverse (repeat mode 2 is Animation.REVERSE) and repeats forever after a
        // 20 ms offset, which gives the blink. A new animation is started on every bind of a live
        // row.
        if (allMatches.get(groupPosition).getIsLive().equals("1")){
            holder.liveContainer.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(2);
            anim.setRepeatCount(Animation.INFINITE);
            holder.live.startAnimation(anim);
        }
        else {
            holder.liveContainer.setVisibility(View.GONE);
        }

        return result;
    }

    @Override public boolean hasStableIds() {
        return true;
    }


    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ParentHolder {
        TextView matchName, startDate, startTime, endTime, live, series;
        ImageView matchTypeImage, img_notify;
        LinearLayout liveContainer;
    }
}
