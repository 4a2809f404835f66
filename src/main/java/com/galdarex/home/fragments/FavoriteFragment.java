/*
 * Lists favourite channels from the local database in a vertical list where swiping a row left or
 * right deletes it. onCreateView finds the RecyclerView and sets a linear layout manager;
 * onActivityCreated, which runs after it, loads the favourites into a FavoriteAdapter and attaches
 * the swipe handler.
 */
package com.galdarex.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.home.R;
import com.galdarex.home.adapter.FavoriteAdapter;
import com.galdarex.home.utils.DBHandler;

public class FavoriteFragment extends Fragment {

    public FavoriteFragment() {
    }

    public RecyclerView channelList;
    protected RecyclerView.LayoutManager layoutManager;
    private FavoriteAdapter adapter;

    private void init(View view){
        channelList= view.findViewById(R.id.channel_list);
        layoutManager = new LinearLayoutManager(getActivity());
        channelList.setLayoutManager(layoutManager);

    }

    /**
     * Swipe-only callback: drag directions are 0 and onMove refuses every move, so rows cannot be
     * reordered.
     */
    private class ChannelTouchHelper extends ItemTouchHelper.SimpleCallback{

        FavoriteAdapter sadapter;
        public ChannelTouchHelper(FavoriteAdapter adapter) {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            sadapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // Passes the row's adapter position and the activity to the adapter, which performs
            // the removal; the toast follows once that call returns.
            sadapter.remove(viewHolder.getAdapterPosition(), getActivity());
            Toast.makeText(getActivity(), "Channel Removed.", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The favourites are read once here, and this fragment has no other path that reloads
        // them.
        DBHandler dbHandler = new DBHandler(getActivity());
        adapter = new FavoriteAdapter(dbHandler.getAllFavorite(), true);
        channelList.setAdapter(adapter);
        new ItemTouchHelper(new ChannelTouchHelper(adapter)).attachToRecyclerView(channelList);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        init(view);
        return view;
    }
}
