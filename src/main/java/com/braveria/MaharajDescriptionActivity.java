/*
 * Shows one entry of the "maharaj" node in Firebase Realtime Database, chosen by the "dbName"
 * intent extra. A single-value listener reads it once. Picasso loads the entry's image URL into
 * the image view, and the header, footer and name texts are set, with the name going into the
 * toolbar title. The toolbar is set up only inside that callback, so it appears once the read
 * answers; when the read is cancelled, it is never set up.
 */
package com.braveria;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class MaharajDescriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maharaj_description);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference("maharaj");
        // addListenerForSingleValueEvent delivers one snapshot and then detaches, so later changes
        // in the database do not refresh the screen.
        databaseReference.child(getIntent().getStringExtra("dbName")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If a child is missing, getValue() returns null and toString throws. The catch
                // then skips every field after it, but not the toolbar setup.
                try {
                    // Picasso loads the image asynchronously, so the text fields below are set
                    // without waiting for it.
                    Picasso.get().load(snapshot.child("imageUrl").getValue().toString()).into((ImageView) findViewById(R.id.maharaj_image));
                    ((TextView) findViewById(R.id.tv_header_maharaj)).setText(snapshot.child("header").getValue().toString());
                    ((TextView) findViewById(R.id.tv_footer_maharaj)).setText(snapshot.child("footer").getValue().toString());
                    ((TextView) findViewById(R.id.toolbar_title)).setText(snapshot.child("name").getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The toolbar is set up once the load answers, whole or not, so the up arrow
                    // is always there.
                    Toolbar myChildToolbar = findViewById(R.id.myToolbar);
                    setSupportActionBar(myChildToolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is handled as back, returning to the list
        // underneath.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
