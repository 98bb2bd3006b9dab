/*
 * Binds satsang events to rows showing the event, a "start - end" date line and the venue, and
 * opens an event's url when its row is tapped. The adapter keeps the list passed in and reads it
 * at bind time. The tap handler uses the context saved in onCreateViewHolder to open the page,
 * first in a Chrome Custom Tab and otherwise in WebActivity.
 */
package com.braveria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SadhnaSatsangAdapter extends RecyclerView.Adapter<SadhnaSatsangAdapter.ViewHolder>{

    private ArrayList<SadhnaSatsangData> sadhnaSatsangDataArrayList;
    private Context context;

    public SadhnaSatsangAdapter(ArrayList<SadhnaSatsangData> sadhnaSatsangDataArrayList) {
        this.sadhnaSatsangDataArrayList = sadhnaSatsangDataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved for the click listeners set in onBindViewHolder, which need a context to open
        // pages. Each new holder overwrites it with its parent's context.
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.sadhna_satsang_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SadhnaSatsangData sadhnaSatsangData = sadhnaSatsangDataArrayList.get(position);
        TextView tvEvent = holder.itemView.findViewById(R.id.tv_event);
        tvEvent.setText(sadhnaSatsangData.getEvent());

        TextView tvDate = holder.itemView.findViewById(R.id.tv_date);
        // Both values are joined as they are stored, e.g. start "6 PM" and end "8 PM" give "6 PM -
        // 8 PM".
        tvDate.setText(sadhnaSatsangData.getStart() + " - " + sadhnaSatsangData.getEnd());

        TextView tvVenue = holder.itemView.findViewById(R.id.tv_venue);
        tvVenue.setText(sadhnaSatsangData.getVenue());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.appDefaultColor));
                CustomTabsIntent customTabsIntent = builder.build();
                try{
                    // Pins the tab to the Chrome package. If no such app can handle it, launchUrl
                    // throws, and the catch opens the url in WebActivity under the "link" extra
                    // instead.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(context, Uri.parse(sadhnaSatsangData.getUrl()));
                } catch (Exception e){
                    e.printStackTrace();
                    Intent intent = new Intent(context, WebActivity.class).putExtra("link",sadhnaSatsangData.getUrl());
                    // NEW_TASK lets startActivity work when the saved context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sadhnaSatsangDataArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
