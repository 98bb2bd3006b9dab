/*
 * Shows the peerage screen. It has a toolbar with an Up arrow, header and footer text read once
 * from the "peerage" node, and a three-column grid built from the children of the "maharaj" node.
 * The two reads are started one after the other and run independently, so either may finish first.
 * The grid has no adapter until the second read returns.
 */
package com.braveria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class PeerageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peerage);

        recyclerView = findViewById(R.id.recycler_maharaj);
        // Three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        ((TextView)findViewById(R.id.toolbar_title)).setText("Peerage");
        Toolbar toolbar = findViewById(R.id.myToolbar);
        setSupportActionBar(toolbar);
        // Shows the Up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // The header and footer texts are the "header" and "footer" children of "peerage". A
        // cancelled read leaves the layout's texts unchanged.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("peerage");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                ((TextView)findViewById(R.id.tv_top_peerage)).setText(dataSnapshot.child("header").getValue().toString());
                ((TextView)findViewById(R.id.tv_bottom_peerage)).setText(dataSnapshot.child("footer").getValue().toString());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        databaseReference = FirebaseDatabase.getInstance().getReference("maharaj");
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each child gives one entry, keyed by the child's key, with required "imageUrl"
                // and "name" values. A child lacking either throws in toString and is skipped by
                // the catch, so the other children still appear.
                ArrayList<MaharajData> maharajDataArrayList = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    try {
                        MaharajData maharajData = new MaharajData();
                        maharajData.setDbName(child.getKey());
                        maharajData.setImageUrl(child.child("imageUrl").getValue().toString());
                        maharajData.setName(child.child("name").getValue().toString());

                        maharajDataArrayList.add(maharajData);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // A new adapter is set each time this read returns, replacing the empty grid.
                recyclerView.setAdapter(new MaharajDetailsAdapter(maharajDataArrayList));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the id of the Up arrow.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
