/*
 * Lists the audio or video items of one named collection, with a search box above them. In
 * download mode the items are the matching files already saved in the app's external files folder.
 * Otherwise they come from a single read of the Firebase Realtime Database reference of that name;
 * that read also rewrites a local index file, and when a mode is set it cuts the list down to the
 * keys in a local playlist file. Every load fills songDataArrayList, hands it to the single
 * SongAdapter and reruns the current search. A PLAYLIST_OR_DOWNLOAD_LIST_CHANGED broadcast
 * triggers the same load again while the view exists.
 */
package com.braveria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AudioVideoFragment extends Fragment {

    /**
     * Full, unfiltered result of the last load; the adapter shows either this list or a filtered
     * copy made by the search.
     */
    private ArrayList<SongData> songDataArrayList;
    private String dbName;
    private Bundle bundle;
    private RecyclerView recyclerView;
    private BroadcastReceiver listChangeReceiver;
    /**
     * Read from the arguments in onCreate. Download mode selects the local files, and any other
     * value, including null, selects the database load.
     */
    private String mode = null;
    private String content_type;
    private EditText editText;
    private TextWatcher searchWatcher;
    /** Counts the searches started, so that only the latest one is shown. */
    private int searchCount;

    /**
     * Reads back the three values that newInstance stored, so the arguments must be set, as
     * newInstance does.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbName = getArguments().getString("name");
        content_type = getArguments().getString("type");
        mode = getArguments().getString("mode");
    }

    public static final Fragment newInstance(String name, String type, String mode) {
        AudioVideoFragment audioVideoFragment = new AudioVideoFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString("name", name);
        bundle.putString("type", type);
        bundle.putString("mode", mode);
        audioVideoFragment.setArguments(bundle);
        return audioVideoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audio_video, container, false);

        // Keeps the keyboard closed when the page opens, even though the search box is on it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        recyclerView = view.findViewById(R.id.recycle);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        editText = view.findViewById(R.id.et_search);

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                // Each keystroke starts its own thread over a copy of the list taken here, on the UI
                // thread, where reloads change it. The match is a case-insensitive substring check
                // on the name, and an empty query keeps every item.
                final ArrayList<SongData> songs = new ArrayList<>(songDataArrayList);
                final int search = ++searchCount;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<SongData> tempSongDataArrayList = new ArrayList<>();
                        for (SongData data : songs) {
                            if (data.getName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                                tempSongDataArrayList.add(data);
                        }

                        // The adapter may only be touched on the UI thread, and only by the latest
                        // search. Until the first load finishes there is no adapter, and the catch
                        // absorbs that case; each load runs the search again.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (search != searchCount)
                                    return;
                                try {
                                    ((SongAdapter) recyclerView.getAdapter()).setSongDataArrayList(tempSongDataArrayList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(searchWatcher);
        // A new list for each view, so a recreated view starts empty until its first load.
        songDataArrayList = new ArrayList<>();
        if (mode != null && mode.equals(Constants.MODE_DOWNLOAD)) {
            getOfflineFiles();
        } else {
            getData();
        }
        // Reloads from the same source whenever the playlist or download list changes elsewhere,
        // so the page stays current without being reopened.
        listChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (mode != null && mode.equals(Constants.MODE_DOWNLOAD)) {
                    getOfflineFiles();
                } else {
                    getData();
                }
            }
        };
        getContext().registerReceiver(listChangeReceiver, new IntentFilter(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED));
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // The receiver is registered in onCreateView, so it goes with the view, and the next
            // view registers its own.
            getContext().unregisterReceiver(listChangeReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Returns early when the fragment is detached, because the files folder comes from the
     * context.
     */
    private void getOfflineFiles() {
        if (getContext() == null)
            return;
        // Cleared before the folder check, so a missing folder leaves the list empty.
        songDataArrayList.clear();
        // Looks in a subfolder named after dbName inside the same external files folder that
        // DownloadFile saves into.
        File directory = new File(getContext().getExternalFilesDir(null), dbName);
        if (!directory.exists())
            return;
        for (File file : directory.listFiles()) {
            // Audio keeps only .mp3 files and every other type keeps only .mp4 files. The name
            // drops everything from the last dot, so "Aarti.mp3" becomes "Aarti". No URL is set,
            // and dbName takes the place the database key has in getData.
            if (file.getName().endsWith(content_type.equals(Constants.CONTENT_TYPE_AUDIO) ? ".mp3" : ".mp4")) {
                String name =  file.getName().substring(0, file.getName().lastIndexOf("."));
                songDataArrayList.add(new SongData(name, null, dbName));
            }
        }

        // A new adapter is built each time but is used only for the first load; later loads pass
        // the list to the existing adapter, whose type stays as first set.
        SongAdapter adapter = new SongAdapter(songDataArrayList, dbName);
        adapter.setType(content_type);

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(adapter);
        else
            ((SongAdapter)recyclerView.getAdapter()).setSongDataArrayList(songDataArrayList);
        // Reapplies the current search text so that a reload does not discard the filter shown on
        // screen.
        searchWatcher.onTextChanged(editText.getText(), 0, 0, 0);
    }

    private void getData() {
        // Without a collection name there is nothing to read, so the list stays empty.
        if (dbName == null)
            return;
        // Reads the reference once rather than listening, so later database changes appear only
        // after a reload.
        FirebaseDatabase.getInstance().getReference(dbName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The answer can arrive after the fragment is detached. With no context the files
                // cannot be opened, so the answer is dropped.
                if (getContext() == null)
                    return;
                songDataArrayList.clear();

                // Starts with a newline so the first key read also has one before it. Outside
                // playlist mode it stays just this newline, so with any other non-null mode no key
                // matches and nothing is listed.
                String playListString = "\n";

                if (mode != null && mode.equals(Constants.MODE_PLAYLIST)) {
                    // An empty file is created on first use, so the read below finds it and the
                    // playlist starts empty.
                    File file = new File(getContext().getFilesDir(), "playlist_of_" + dbName + ".txt");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    FileInputStream inputStream = null;
                    try {
                        inputStream = getContext().openFileInput("playlist_of_" + dbName + ".txt");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            // Playlist keys are kept one per line. With a newline before and
                            // after each, a key matches only a whole line.
                            playListString = playListString + line + "\n";
                        }
                        bufferedReader.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                File audioFile = new File(getContext().getFilesDir(), dbName + ".txt");
                if (!audioFile.exists()) {
                    try {
                        audioFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileOutputStream fos = null;
                try {
                    // Opening with MODE_PRIVATE replaces the file's content, so the index holds
                    // only the children of this read, listed or not.
                    fos = getContext().openFileOutput(dbName + ".txt", Context.MODE_PRIVATE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                
                // Video items get .mp4 in the index lines and every other type gets .mp3.
                String fileFormat = content_type.equals(Constants.CONTENT_TYPE_VIDEO) ? ".mp4" : ".mp3";

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // A null mode keeps every child. Otherwise the key must appear as a whole
                    // line: with "\nk1\nk12\n", key "k1" matches, while key "k" does not, even
                    // though it occurs inside "k1".
                    if (mode != null && !(playListString.contains("\n" + snapshot.getKey() + "\n"))) {
                        // with a mode set, only items listed in the playlist file are shown
                    } else {
                        // Each item takes its title, url and database key; the image is optional
                        // and is set only when present.
                        SongData songData = new SongData(snapshot.child("title").getValue().toString(), snapshot.child("url").getValue().toString(), snapshot.getKey());
                        if (snapshot.child("image").getValue() != null)
                            songData.setImage(snapshot.child("image").getValue().toString());
                        songDataArrayList.add(songData);
                    }
                    try {
                        // Each child adds one index line made of the title, the extension, a dash
                        // and the key, for example "Aarti.mp3-k1" for an audio item titled Aarti
                        // with key k1.
                        fos.write(((snapshot.child("title").getValue().toString()  + fileFormat + "-" + snapshot.getKey() + "\n").getBytes()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The first load creates the adapter; later loads pass the new list to it.
                if (recyclerView.getAdapter() == null)
                    recyclerView.setAdapter(new SongAdapter(songDataArrayList, dbName));
                else
                    ((SongAdapter) recyclerView.getAdapter()).setSongDataArrayList(songDataArrayList);

                ((SongAdapter) recyclerView.getAdapter()).setType(content_type);
                // The type is set on every load, and then the current search text is applied to
                // the fresh list.
                searchWatcher.onTextChanged(editText.getText(), 0, 0, 0);
            }

            // A cancelled read changes nothing, so the list keeps its last content.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns the fragment so the call can be chained after newInstance; onCreate later sets mode
     * again from the arguments.
     */
    public AudioVideoFragment setMode(String mode) {
        this.mode = mode;
        return this;
    }
}
