/*
 * A fixed seven-row menu for the home grid. Each position is bound to a hard-coded label and a
 * click listener that starts one screen. The context captured when a view holder is created is the
 * one those listeners launch from. An optional mode string, read at click time rather than bind
 * time, is forwarded as the "mode" extra to the Dhuns, Pravachan and Bhajans screens, so setting
 * it after binding still affects rows already on screen.
 */
package com.braveria;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.ViewHolder> {

    /**
     * Captured from the parent in onCreateViewHolder. RecyclerView always creates a holder before
     * binding it, so the click listeners never see it unset.
     */
    private Context context;
    /**
     * When null, the "mode" extra is left off the launched intents.
     */
    private String mode = null;

    public MainMenuAdapter() {

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.main_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TextView text = holder.itemView.findViewById(R.id.text);
        switch (position) {
            case 0: {
                text.setText("Peerage");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PeerageActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the captured
                        // context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 1: {
                text.setText("Dhuns");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DhunActivity.class);
                        // mode is read when the row is tapped, not when it is bound.
                        if (mode != null) {
                            intent.putExtra("mode", mode);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 2: {
                text.setText("Shree Amritvani");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AmritvaniActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 3: {
                text.setText("Sadhna Satsang");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SadhnaSatsangActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 4: {
                text.setText("Pravachan");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PravachanActivity.class);
                        if (mode != null) {
                            intent.putExtra("mode", mode);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 5: {
                text.setText("Bhajans");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BhajanActivity.class);
                        // Matches the "type" extra the drawer's Bhajans item sends.
                        intent.putExtra("type", "bhajans");
                        if (mode != null) {
                            intent.putExtra("mode", mode);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }

            case 6: {
                text.setText("Jaap Count");
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, JaapActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                break;
            }
        }
    }

    /**
     * Takes effect on the next tap of a Dhuns, Pravachan or Bhajans row.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {

        // Must match the cases 0 to 6 in onBindViewHolder; any position above 6 would get neither
        // a label nor a listener.
        return 7;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
