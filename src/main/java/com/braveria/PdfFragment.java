/*
 * Shows a searchable two-column grid of PDF entries for one database node, loaded in one of three
 * ways chosen by the mode argument. In download mode it lists the .pdf files in two folders on a
 * background thread. With any other non-null mode it reads node dbName once and shows only the
 * entries whose keys are lines of playlist.txt. With a null mode it shows every entry. Both
 * database loads also rewrite the index file dbName.txt. A broadcast receiver reruns the same load
 * while the view exists, and every load ends by reapplying the current search text through the
 * shared TextWatcher. That watcher is created in onCreateView before the first load, so that order
 * must hold.
 */
package com.braveria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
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

public class PdfFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Both come from the arguments. dbName names the database node, the index file and the folders
     * scanned in download mode. mode picks the load: MODE_DOWNLOAD scans folders, another non-null
     * value filters by playlist, and null shows everything.
     */
    private String mode, dbName;
    /**
     * Holds the unfiltered result of the last load, which each search copies. getData clears and
     * refills this list in place, while getOfflineFiles replaces the reference on the UI thread.
     */
    private ArrayList<PdfData> pdfDataArrayList;
    private PdfAdapter pdfAdapter;
    private BroadcastReceiver broadcastReceiver;
    private EditText editText;
    /**
     * Kept as a field so that a finished load can call onTextChanged directly and reapply whatever
     * text is in the box.
     */
    private TextWatcher searchWatcher;
    /** Counts the searches started, so that only the latest one is shown. */
    private int searchCount;

    /**
     * The arguments bundle is restored when the fragment is recreated, and onCreate reads the same
     * two keys back, so the key strings here and there must match.
     */
    public static Fragment newInstance(String dbName, String mode) {
        PdfFragment pdfFragment = new PdfFragment();

        Bundle bundle = new Bundle(2);
        bundle.putString("dbName", dbName);
        bundle.putString("mode", mode);
        pdfFragment.setArguments(bundle);

        return pdfFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys are the ones written by newInstance.
        dbName = getArguments().getString("dbName");
        mode = getArguments().getString("mode");
        pdfDataArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pdf_fragment, container, false);

        // Keeps the keyboard from opening on its own when the search box appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        recyclerView = view.findViewById(R.id.pdf_recycler);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        recyclerView.setHasFixedSize(true);

        // The adapter starts with an empty list, so the grid is blank until the first load posts
        // its result.
        pdfAdapter = new PdfAdapter(
                new ArrayList<PdfData>(),
                dbName
        );

        recyclerView.setAdapter(pdfAdapter);

        // Reloads when the download or playlist list changes. Any other mode loads with getData, and
        // so does any exception, including the one mode.equals raises when mode is null.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (mode.equals(Constants.MODE_DOWNLOAD)) {
                        getOfflineFiles();
                    } else {
                        getData();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    getData();
                }
            }
        };

        editText = view.findViewById(R.id.et_search);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // The filter runs on its own thread for each text change, over a copy of the list
                // taken here, on the UI thread, where loads change it. The result is handed to the
                // adapter on the UI thread if no later search has started.
                final ArrayList<PdfData> pdfs = new ArrayList<>(pdfDataArrayList);
                // Example: typing "a" starts search 1 and then "ab" starts search 2. If search 1
                // finishes last, its check finds 1 != 2 and its result is dropped.
                final int search = ++searchCount;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<PdfData> temp = new ArrayList<>();

                        for (PdfData pdfData : pdfs) {
                            // Both sides are lower-cased, so matching is a case-insensitive
                            // substring test. An empty query matches every entry, which is how
                            // clearing the box brings back the full list.
                            if (pdfData.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                temp.add(pdfData);
                            }
                        }

                        // The result is posted to the view's thread, because the adapter may only
                        // be changed on the UI thread.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (search == searchCount)
                                    pdfAdapter.setPdfDataArrayList(temp);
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

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action hides the keyboard. Returning false lets the editor go on
                // with its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Registered on the fragment's context here and unregistered in onDestroyView.
        getContext().registerReceiver(broadcastReceiver, new IntentFilter(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED));

        // The first load uses the same choice as the receiver, including the fallback to getData
        // on any exception.
        try {
            if (mode.equals(Constants.MODE_DOWNLOAD)) {
                getOfflineFiles();
            } else {
                getData();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            getData();
        }

        return view;
    }

    /**
     * Reads node dbName once. The callback reads playlist.txt, rewrites dbName.txt, rebuilds the
     * list and then pushes it to the adapter with the current search applied. A cancelled read
     * does nothing, so the list stays as it was.
     */
    private void getData() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(dbName);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Once the fragment is detached getContext returns null. Stopping here avoids
                    // calling getFilesDir on null.
                    if(getContext() == null) {
                        return;
                    }
                    pdfDataArrayList.clear();
                    // playlist.txt is collected into one string that starts with "\n", and every
                    // line ends with "\n".
                    String playlist = "\n";
                    // The file is created empty if it is missing, so that openFileInput below can
                    // open it. An empty file leaves playlist as "\n", which matches no key, so the
                    // filtered mode then shows nothing.
                    File file = new File(getContext().getFilesDir(), "playlist.txt");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        FileInputStream fis = getContext().openFileInput("playlist.txt");
                        BufferedReader br =
                                new BufferedReader(new InputStreamReader(fis));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            playlist += line + "\n";
                        }
                        br.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The index file dbName.txt is rewritten from scratch on each load, since
                    // openFileOutput with MODE_PRIVATE truncates it.
                    file = new File(getContext().getFilesDir(), dbName + ".txt");

                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                    FileOutputStream outputStream = null;

                    try {
                        outputStream = getContext().openFileOutput(dbName + ".txt", Context.MODE_PRIVATE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }


                    // Title and url are required. A child without either throws in toString, and
                    // the catch skips it, so it is neither shown nor written to the index. The
                    // image is optional.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        try {
                            PdfData pdfData = new PdfData();
                            pdfData.setName(dataSnapshot.child("title").getValue().toString());
                            pdfData.setLink(dataSnapshot.child("url").getValue().toString());
                            if (dataSnapshot.child("image").getValue() != null) {
                                pdfData.setImage(dataSnapshot.child("image").getValue().toString());
                            }
                            // Each entry carries its own child key as dbName, while folder entries
                            // carry the fragment's dbName.
                            pdfData.setDbName(dataSnapshot.getKey());

                            if (mode != null) {
                                // Searching for "\n" + key + "\n" matches whole lines only, so key
                                // "1" matches neither "k1" nor "12". Only listed keys are shown,
                                // but every entry is still written to the index file.
                                if (playlist.contains("\n" + dataSnapshot.getKey() + "\n")) {
                                    pdfDataArrayList.add(pdfData);
                                }
                            } else {
                                pdfDataArrayList.add(pdfData);
                            }


                            // Each index line has the form title + ".pdf-" + key, for example
                            // title "Gita" and key "k7" give "Gita.pdf-k7".
                            String data = dataSnapshot.child("title").getValue().toString() + ".pdf-" + dataSnapshot.getKey() + "\n";
                            try {
                                outputStream.write(data.getBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // The full list is shown first, and the next line narrows it to the text
                    // already in the search box.
                    pdfAdapter.setPdfDataArrayList(pdfDataArrayList);
                    searchWatcher.onTextChanged(editText.getText(), 0, 0, 0);

                    // Closed only after every child has been written.
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /** The shared media folder of node dbName, listed here and opened from by PdfAdapter. */
    static File sharedMediaFolder(Context context, String dbName) {
        // Builds the path external storage root + "/android/media/com.braveria/" + app name + "/"
        // + dbName.
        return new File(Environment.getExternalStorageDirectory() + "/android/media/com.braveria/" + context.getString(R.string.app_name) + "/" + dbName);
    }

    /**
     * Scans the folders on a background thread into a list of its own, which replaces the shown
     * list on the UI thread.
     */
    private void getOfflineFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread, so the fragment may already be detached. A null
                // context ends the scan with nothing posted.
                if (getContext() == null) {
                    return;
                }
                final ArrayList<PdfData> offlineFiles = new ArrayList<>();

                // This is <app external files dir>/<dbName>. If it is missing, only the media
                // folder is listed.
                File dir = new File(getContext().getExternalFilesDir(null), dbName);

                if (dir.exists()) {
                    // Only names ending in ".pdf" are kept, and each is shown without the part
                    // after its last dot. For example, "a.b.pdf" becomes "a.b". Entries have no
                    // link.
                    for (File file : dir.listFiles()) {
                        if (file.getName().endsWith(".pdf")) {
                            String name = file.getName();
                            name = name.substring(0, name.lastIndexOf("."));
                            offlineFiles.add(new PdfData(name, null, dbName));
                        }
                    }
                }

                // The shared media folder is scanned only on Android 11 (API 30) and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    dir = sharedMediaFolder(getContext(), dbName);

                    if (dir.exists()) {
                        for (File file : dir.listFiles()) {
                            if (file.getName().endsWith(".pdf")) {
                                String name = file.getName();
                                name = name.substring(0, name.lastIndexOf("."));
                                offlineFiles.add(new PdfData(name, null, dbName));
                            }
                        }
                    }
                }

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped on the UI thread, where searches copy it, so a copy
                        // never sees a half-built list.
                        pdfDataArrayList = offlineFiles;
                        pdfAdapter.setPdfDataArrayList(pdfDataArrayList);
                        searchWatcher.onTextChanged(editText.getText(), 0, 0, 0);
                    }
                });
            }
        }).start();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes with the view that registered it. unregisterReceiver throws if the
        // receiver was never registered. That exception is printed and ignored.
        try {
            // unregisterReceiver is called on the same context that registered the receiver.
            getContext().unregisterReceiver(broadcastReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
