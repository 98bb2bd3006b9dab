/*
 * Lists satsang events read once from the "sadhna_satsang" path of the Firebase Realtime Database,
 * under a toolbar with a fixed title and an Up button. onCreate sets the layout manager and starts
 * the load before the toolbar is set up. The load's callback builds the list and sets a new
 * adapter on it. The Up button is handled in onOptionsItemSelected as a back press.
 */
package com.braveria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class SadhnaSatsangActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList<SadhnaSatsangData> sadhnaSatsangDataArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadhna_satsang);

        sadhnaSatsangDataArrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_sadhna_satsang);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadData();

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText("Sadhna Satsang");

        Toolbar myToolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The title is shown in the toolbar_title TextView set above, so the action bar's own
        // title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);

    }

    private void loadData() {
        FirebaseDatabase.getInstance().getReference("sadhna_satsang").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Cleared first so the list holds only this snapshot's children.
                sadhnaSatsangDataArrayList.clear();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    try {
                        SadhnaSatsangData data = new SadhnaSatsangData();
                        // A child missing any of the five fields throws on toString() of the null
                        // value and is skipped. The other children still load.
                        data.setVenue(dataSnapshot.child("venue").getValue().toString());
                        data.setEvent(dataSnapshot.child("event").getValue().toString());
                        data.setStart(dataSnapshot.child("start").getValue().toString());
                        data.setEnd(dataSnapshot.child("end").getValue().toString());
                        data.setUrl(dataSnapshot.child("url").getValue().toString());

                        sadhnaSatsangDataArrayList.add(data);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                recyclerView.setAdapter(new SadhnaSatsangAdapter(sadhnaSatsangDataArrayList));
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the Up button sends. It behaves as Back, and returning true
        // marks the item as handled.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
