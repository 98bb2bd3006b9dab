/*
 * Binds a list of MaharajData to RecyclerView rows. Each row shows an image that Picasso loads
 * from getImageUrl and a name from getName. Tapping a row opens MaharajDescriptionActivity with
 * the row's getDbName as the "dbName" extra, which that screen uses to pick its database entry.
 */
package com.braveria;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MaharajDetailsAdapter extends RecyclerView.Adapter<MaharajDetailsAdapter.ViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row is
     * created; the click handlers read it later.
     */
    private Context context;
    private ArrayList<MaharajData> maharajDataArrayList;

    /**
     * Keeps the list the caller passes in rather than a copy; getItemCount and binding read it
     * directly.
     */
    public MaharajDetailsAdapter(ArrayList<MaharajData> maharajDataArrayList) {
        this.maharajDataArrayList = maharajDataArrayList;
    }

    @Override
    public MaharajDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.maharaj_photo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click listener opens the entry this row was bound to.
        final MaharajData maharajData = maharajDataArrayList.get(position);
        Picasso.get().load(maharajData.getImageUrl()).into((ImageView) holder.itemView.findViewById(R.id.image));
        ((TextView) holder.itemView.findViewById(R.id.text)).setText(maharajData.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MaharajDescriptionActivity.class);
                intent.putExtra("dbName",maharajData.getDbName());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return maharajDataArrayList.size();
    }

    /**
     * Holds only the row view; binding looks up the image and text children with findViewById each
     * time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
