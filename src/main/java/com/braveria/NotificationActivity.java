/*
 * Reads the "notifications" node once and shows each child as a two-line platform list row, using
 * the satsang screen's layout and ids. loadData starts an asynchronous single read. The adapter is
 * built inside the callback around a list local to it, so the RecyclerView stays empty until the
 * read returns. The toolbar's up arrow leaves through onBackPressed.
 */
package com.braveria;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the "notifications" entries from the database, each child's title and body, as
 * SadhnaSatsangActivity lists its events.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Set in onCreate before loadData is called, because the read's callback attaches its adapter
     * here.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the satsang screen's, so the recycler and toolbar are found by that
        // screen's ids.
        setContentView(R.layout.activity_sadhna_satsang);

        recyclerView = findViewById(R.id.recycler_sadhna_satsang);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadData();

        ((TextView) findViewById(R.id.toolbar_title)).setText("Notifications");
        setSupportActionBar(findViewById(R.id.myToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void loadData() {
        // A single-value read, so later changes to the node are not shown while the screen stays
        // open.
        FirebaseDatabase.getInstance().getReference("notifications").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each entry is {title, body}. The inner adapter captures this list, so it is
                // final and is not changed after the loop.
                final ArrayList<String[]> notifications = new ArrayList<>();
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    // A child missing its title or body is left out.
                    try {
                        // getValue returns null for an absent child, so toString throws and the
                        // catch drops only that row. Non-string values are kept as their toString
                        // text.
                        notifications.add(new String[]{
                                dataSnapshot.child("title").getValue().toString(),
                                dataSnapshot.child("body").getValue().toString()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter replaces any earlier one, so the rows are exactly those of this
                // read.
                recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // simple_list_item_2 supplies text1 and text2, the two ids bound below.
                        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                        // An empty anonymous holder is enough, because binding looks its views up
                        // on itemView each time.
                        return new RecyclerView.ViewHolder(view) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(notifications.get(position)[0]);
                        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(notifications.get(position)[1]);
                    }

                    @Override
                    public int getItemCount() {
                        return notifications.size();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; it is treated as Back and reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
