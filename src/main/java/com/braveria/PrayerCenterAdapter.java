/*
 * Binds prayer-centre entries to grid rows with a name and an image loaded by Picasso. Clicking a
 * row opens WebActivity with the entry's link. The Context used for that click is the one saved in
 * onCreateViewHolder. setPrayerCenterDataArrayList swaps in a new list and redraws every row.
 */
package com.braveria;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PrayerCenterAdapter extends RecyclerView.Adapter<PrayerCenterAdapter.ViewHolder> {

    private ArrayList<PrayerCenterData> prayerCenterDataArrayList;
    private Context context;

    public PrayerCenterAdapter(ArrayList<PrayerCenterData> prayerCenterDataArrayList) {
        this.prayerCenterDataArrayList = prayerCenterDataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context is kept for starting activities from clicks.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prayer_center_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PrayerCenterData prayerCenterData = prayerCenterDataArrayList.get(position);

        holder.textView.setText(prayerCenterData.getName());

        // No image load is started when the value is null, blank, or the literal "null " with a
        // trailing space; the row then shows the layout's image, not one of another centre.
        if(prayerCenterData.getImage() != null && !prayerCenterData.getImage().equals("null ") && prayerCenterData.getImage().trim().length() > 0) {
            // Picasso loads the image into the row, replacing any earlier image or request on that
            // view.
            Picasso.get().load(prayerCenterData.getImage()).into(holder.imageView);
        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.defaultimage);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("link", prayerCenterData.getLink().replace("http://", "https://"));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the saved context is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return prayerCenterDataArrayList.size();
    }

    public void setPrayerCenterDataArrayList(ArrayList<PrayerCenterData> prayerCenterDataArrayList) {
        this.prayerCenterDataArrayList = prayerCenterDataArrayList;
        // notifyDataSetChanged redraws every row, since the new list may differ in any position.
        notifyDataSetChanged();
    }

    /**
     * Looks up the text and image views once per row, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.text);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
