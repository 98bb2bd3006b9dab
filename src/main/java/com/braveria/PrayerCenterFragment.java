/*
 * Shows a searchable list of prayer centres read once from the Firebase Realtime Database path
 * passed to newInstance. newInstance stores the path in the arguments, onCreate reads it back, and
 * onCreateView builds the list, starts the load and attaches a search watcher to the text field.
 * The load fills prayerCenterDataArrayList, sets the adapter and then replays the watcher with the
 * current text, so a query typed while loading still filters the list. Each keystroke filters a
 * copy on a background thread and posts the result back, where a counter drops every result but
 * the newest.
 */
package com.braveria;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PrayerCenterFragment extends Fragment {

    private RecyclerView recyclerView;
    private String dbName;
    private View view;
    private ArrayList<PrayerCenterData> prayerCenterDataArrayList;
    private EditText editText;
    private TextWatcher searchWatcher;
    /** Counts the searches started, so that only the latest one is shown. */
    private int searchCount;

    /**
     * Puts the database path under "dbName" in the arguments. onCreate reads it only from there,
     * so the fragment must be created through this method; otherwise getArguments() returns null.
     */
    public static PrayerCenterFragment newInstance(String dbName) {
        PrayerCenterFragment fragment = new PrayerCenterFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("dbName",dbName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbName = getArguments().getString("dbName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_audio_video,container,false);

        // A fresh list is made on each view creation. The load below adds to it, and the adapter
        // is later given this same list object.
        prayerCenterDataArrayList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // loadData only registers a listener. Its callback reads editText and searchWatcher, which
        // are assigned below.
        loadData();

        editText = view.findViewById(R.id.et_search);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs off the main thread, over a copy of the list taken here, on the UI
                // thread, where the load fills it. The result is posted back because the adapter
                // may only be changed on the UI thread, and only the latest search is shown.
                final ArrayList<PrayerCenterData> centres = new ArrayList<>(prayerCenterDataArrayList);
                // Example: typing "a" then "b" starts searches 1 and 2. If search 1 finishes last,
                // its posted result sees 1 != 2 and is discarded.
                final int search = ++searchCount;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<PrayerCenterData> temp = new ArrayList<>();
                        for (PrayerCenterData data : centres) {
                            // This is a case-insensitive substring match on the name. An empty
                            // query matches every centre, since every string contains "".
                            if (data.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                temp.add(data);
                            }
                        }
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (search != searchCount)
                                    return;
                                // The adapter is set only when the load returns. A search typed
                                // before then has nothing to update, and the exception that
                                // results is caught here; the load runs the search again.
                                try {
                                    ((PrayerCenterAdapter) recyclerView.getAdapter()).setPrayerCenterDataArrayList(temp);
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

        return view;
    }

    private void loadData() {
        FirebaseDatabase.getInstance().getReference(dbName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each child needs title, image and url. If one is missing, getValue() returns
                // null, the toString() call throws, and that child is skipped while the rest still
                // load.
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    try {
                        PrayerCenterData data = new PrayerCenterData();
                        data.setName(dataSnapshot.child("title").getValue().toString());
                        data.setImage(dataSnapshot.child("image").getValue().toString());
                        data.setLink(dataSnapshot.child("url").getValue().toString());
                        prayerCenterDataArrayList.add(data);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                recyclerView.setAdapter(new PrayerCenterAdapter(prayerCenterDataArrayList));
                // Re-runs the search with any text already typed, so the first list shown honours
                // it. With an empty field every centre is shown.
                searchWatcher.onTextChanged(editText.getText(), 0, 0, 0);
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }
}
