/*
 * Shows the current playback queue in a bottom sheet where items can be dragged to reorder them.
 * newInstance stores the created sheet in the static instance field, and onDestroyView clears it,
 * so other code can reach the open sheet's adapter and list through it. The list shown is the one
 * held by PlaybackConstants. Each drag step swaps two entries in that shared list and keeps the
 * stored playing position on the same song.
 */
package com.braveria;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

public class AllSongsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set only by newInstance and reset to null in onDestroyView, so callers must check it for
     * null before use.
     */
    public static AllSongsBottomSheet instance;
    private RecyclerView recyclerView;
    private SongAdapter songAdapter;

    public SongAdapter getSongAdapter() {
        return songAdapter;
    }

    public static AllSongsBottomSheet newInstance(Bundle arguments) {
        instance = new AllSongsBottomSheet();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a "dbName" string, which is passed on to the adapter.
        Bundle bundle = this.getArguments();
        String dbName = bundle.getString("dbName");

        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_all_songs, container, false);
        recyclerView = mainView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        songAdapter = new SongAdapter(PlaybackConstants.getSongDataArrayList(), dbName);
        songAdapter.disableLongClicks();
        songAdapter.setShowCurrentlyPlaying();
        recyclerView.setAdapter(songAdapter);
        // Opens the list at the playing item rather than at the top.
        recyclerView.scrollToPosition(PlaybackConstants.getPosition());
        // Drag flags allow all four directions and the swipe flags are zero, so items can be
        // dragged but never swiped away; onSwiped therefore has nothing to do.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // Read before the swap, since the swap may move the playing song.
                int currentlyPlayingPosition = PlaybackConstants.getPosition();

                ArrayList<SongData> songDataArrayList = PlaybackConstants.getSongDataArrayList();
                // ItemTouchHelper calls onMove as the dragged item passes each neighbour, so
                // swapping the two positions reorders the list one place at a time.
                Collections.swap(songDataArrayList, fromPosition, toPosition);
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);

                ((SongAdapter)recyclerView.getAdapter()).setSongDataArrayListWithoutDatasetChange(songDataArrayList);

                // Keeps the stored position on the same song. Example: with the song at 3 playing,
                // dragging item 3 to 4 sets the position to 4, and dragging item 4 onto 3 swaps
                // the playing song into 4, which the adjacency check catches. A swap that does not
                // touch 3 leaves it unchanged.
                if (fromPosition == currentlyPlayingPosition) {
                    currentlyPlayingPosition = toPosition;
                } else if (toPosition == currentlyPlayingPosition) {
                    if (fromPosition == (currentlyPlayingPosition - 1) || fromPosition == (currentlyPlayingPosition + 1)) {
                        currentlyPlayingPosition = fromPosition;
                    }
                }

                PlaybackConstants.setPositionWithoutChange(currentlyPlayingPosition);

                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
