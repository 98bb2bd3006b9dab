/*
 * Shows a list of audio or video tracks and drives playback and per-track actions from it. A tap
 * hands the list, position and database name to the static PlaybackConstants and opens
 * AudioPlayerActivity or VideoPlayerActivity. With long clicks disabled, a tap instead moves the
 * running AudioPlayerActivity to the tapped track. A long tap opens a dialog that adds the track
 * to or removes it from a playlist file in internal storage, and downloads or deletes its media
 * file in the external files dir. The type set through setType picks the file extension and the
 * fallback image; playlist removals and deletions are broadcast as
 * PLAYLIST_OR_DOWNLOAD_LIST_CHANGED.
 */
package com.braveria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    /**
     * Read at bind time and by the click handlers, and replaced by the two setters below.
     */
    private ArrayList<SongData> songDataArrayList;
    private Context context;
    private String dbName;
    /**
     * Audio by default. setType can switch it to video, which changes the player launched, the
     * fallback image and the extension.
     */
    private String type;
    /**
     * Appended to a track's name to form its download path. Only setType with the video type
     * changes it to ".mp4", and no branch sets it back.
     */
    private String extension;
    /**
     * disableLongClicks removes the long-tap dialog and turns taps into a track change in the
     * running player. showCurrentlyPlaying highlights the row at PlaybackConstants' position.
     */
    private boolean disableLongClicks, showCurrentlyPlaying;

    public SongAdapter(ArrayList<SongData> songDataArrayList, String dbName) {
        this.songDataArrayList = songDataArrayList;
        this.dbName = dbName;
        type = Constants.CONTENT_TYPE_AUDIO;
        extension = ".mp3";
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.song_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The bind sets the image only when there is one or for video, and sets the colour only
        // for the playing row. Turning off recycling keeps a reused holder from showing another
        // row's image or highlight.
        holder.setIsRecyclable(false);
        final SongData songData = songDataArrayList.get(position);
        TextView name = holder.itemView.findViewById(R.id.name);
        name.setText(songData.getName());

        if (songData.getImage()!=null) {
            ImageView image = holder.itemView.findViewById(R.id.image);
            Picasso.get().load(songData.getImage()).into(image);
        }else if (type.equals(Constants.CONTENT_TYPE_VIDEO)){
            ImageView image = holder.itemView.findViewById(R.id.image);
            image.setImageResource(R.drawable.video_play);
        }

        if (showCurrentlyPlaying) {
            // Rows are matched by position alone, so the highlight holds only while this list is
            // in the same order as the list used for playback.
            if (position == PlaybackConstants.getPosition()) {
                name.setTextColor(Color.parseColor("#ff8800"));
            }
        }

        holder.itemView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database name is recorded on every tap, in both branches.
                PlaybackConstants.setDBName(dbName);
                if (!disableLongClicks) {
                    Intent intent;
                    if (type.equals(Constants.CONTENT_TYPE_VIDEO)) {
                        intent = new Intent(context, VideoPlayerActivity.class);
                    } else {
                        intent = new Intent(context, AudioPlayerActivity.class);
                        // CLEAR_TOP closes activities above an existing AudioPlayerActivity in its
                        // task instead of stacking another on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (!disableLongClicks) {
                            // The player gets a copy, so later changes to this adapter's list do
                            // not alter the playback queue.
                            ArrayList<SongData> temp = new ArrayList<>();
                            temp.addAll(songDataArrayList);
                            PlaybackConstants.setSongDataArrayList(temp);
                            PlaybackConstants.setMode(PlaybackConstants.MODE_NONE);
                        } else {
                            ((Activity)context).finish();
                        }
                        // Stored alongside the copied list, as an index into it.
                        PlaybackConstants.setPosition(position);
                    }
                    intent.putExtra("name", songData.getName());
                    intent.putExtra("link", songData.getLink());
                    intent.putExtra("dbName", songData.getDbName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    // This path depends on AudioPlayerActivity.instance being set. It only moves
                    // the position and asks that instance to update.
                    PlaybackConstants.setPosition(position);
                    AudioPlayerActivity.instance.updateSong();
                }
            }
        });

        if (!disableLongClicks) {
            holder.itemView.findViewById(R.id.layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean isInPlaylist = false;
                    try {
                        // The playlist is kept in internal storage as "playlist_of_<dbName>.txt",
                        // one track dbName per line. It is created empty if absent so that
                        // openFileInput finds it.
                        File file = new File(context.getFilesDir(), "playlist_of_" + dbName + ".txt");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileInputStream fileInputStream = context.openFileInput("playlist_of_" + dbName + ".txt");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                        String buffer;
                        // Scans every line, and any exact match with this track's dbName marks the
                        // track as in the playlist.
                        while ((buffer = bufferedReader.readLine()) != null) {
                            if (buffer.equals(songData.getDbName())) {
                                isInPlaylist = true;
                            }
                        }
                        bufferedReader.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.song_dialog);
                    dialog.setCancelable(true);

                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                    // The dialog sits 100 pixels below the top edge, centred horizontally by the
                    // gravity above.
                    layoutParams.y = 100;

                    layoutParams.verticalMargin = 5.0f;
                    layoutParams.horizontalMargin = 5.0f;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.getWindow().setDimAmount(0.9f);

                    TextView name = dialog.findViewById(R.id.name);
                    name.setText(songData.getName());

                    // Tracks without a link get no playlist option. The download option below is
                    // hidden for them too, unless the file already exists.
                    if (songData.getLink() == null) {
                        dialog.findViewById(R.id.playlist).setVisibility(View.GONE);
                    }

                    if (isInPlaylist) {
                        TextView textView = dialog.findViewById(R.id.playlist);
                        textView.setText("Remove from playlist");
                    }

                    if (songData.getImage() != null) {
                        ImageView image = dialog.findViewById(R.id.image);
                        Picasso.get().load(songData.getImage()).into(image);
                    }else if (type.equals(Constants.CONTENT_TYPE_VIDEO)){
                        ImageView image = dialog.findViewById(R.id.image);
                        image.setImageResource(R.drawable.video_play);
                    }

                    // Downloads live under the app's external files dir as
                    // "<dbName>/<name><extension>"; for example, dbName "x" and name "Intro" as
                    // audio give "x/Intro.mp3".
                    File file = new File(context.getExternalFilesDir(null), dbName + "/" + songData.getName() + extension);
                    if (file.exists()) {
                        TextView textView = dialog.findViewById(R.id.download);
                        textView.setText("Delete");
                    } else if (songData.getLink() == null) {
                        dialog.findViewById(R.id.download).setVisibility(View.GONE);
                    }

                    dialog.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checked again at tap time, so the action follows the file's state at
                            // that moment rather than when the dialog opened.
                            if (file.exists()) {
                                // Deletion goes through the "com.braveria.provider"
                                // FileProvider authority. The broadcast lets lists showing
                                // downloads refresh.
                                context.getContentResolver().delete(FileProvider.getUriForFile(context, "com.braveria.provider", file), null, null);
                                dialog.dismiss();
                                context.sendBroadcast(new Intent(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED));
                            } else {
                                // Uses the same relative path as the exists() check, so a finished
                                // download turns this option into Delete the next time the dialog
                                // opens.
                                new DownloadFile(context).downloadWithLink(dbName + "/" + songData.getName() + extension, songData.getLink());
                                dialog.dismiss();
                            }
                        }
                    });

                    // Captured when the dialog opened, and the playlist tap acts on that state.
                    boolean finalIsInPlaylist = isInPlaylist;
                    dialog.findViewById(R.id.playlist).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                File file = new File(context.getFilesDir(), "playlist_of_" + dbName + ".txt");
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                FileInputStream fileInputStream = context.openFileInput("playlist_of_" + dbName + ".txt");
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                                // Removal rewrites the file with every other line. For lines "a",
                                // "b", "a" and this track "a", the file becomes "b\n", so
                                // duplicates are dropped too.
                                if (finalIsInPlaylist) {
                                    String text = "";
                                    String buffer;
                                    while ((buffer = bufferedReader.readLine()) != null) {
                                        if (!buffer.equals(songData.getDbName())) {
                                            text += buffer + "\n";
                                        }
                                    }
                                    // MODE_PRIVATE truncates the file before writing, so it then
                                    // holds only the kept lines.
                                    FileOutputStream fileOutputStream = context.openFileOutput("playlist_of_" + dbName + ".txt", Context.MODE_PRIVATE);
                                    fileOutputStream.write(text.getBytes());
                                    fileOutputStream.close();
                                    dialog.dismiss();
                                    context.sendBroadcast(new Intent(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED));
                                } else {
                                    // MODE_APPEND adds one line at the end. Unlike removal, no
                                    // change broadcast is sent.
                                    FileOutputStream fileOutputStream = context.openFileOutput("playlist_of_" + dbName + ".txt", Context.MODE_APPEND);
                                    fileOutputStream.write((songData.getDbName() + "\n").getBytes());
                                    fileOutputStream.close();
                                    dialog.dismiss();
                                }
                                bufferedReader.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.show();
                    return true;
                }
            });
        }
    }


    /**
     * Replaces the list by reference and redraws all rows.
     */
    public void setSongDataArrayList(ArrayList<SongData> songDataArrayList) {
        this.songDataArrayList = songDataArrayList;
        notifyDataSetChanged();
    }

    public void setType(String type) {
        this.type = type;

        if (type.equals(Constants.CONTENT_TYPE_VIDEO)) {
            extension = ".mp4";
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songDataArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the list without notifying the adapter. The caller must notify it before the
     * RecyclerView next reads counts or rows.
     */
    public void setSongDataArrayListWithoutDatasetChange(ArrayList<SongData> songDataArrayList) {
        this.songDataArrayList = songDataArrayList;
    }

    /**
     * Must be called before rows are bound, since the bind attaches the long-click listener only
     * while this is false.
     */
    public void disableLongClicks(){
        disableLongClicks = true;
    }

    /**
     * Read during binding, so rows already bound change only when they are bound again.
     */
    public void setShowCurrentlyPlaying() {
        showCurrentlyPlaying = true;
    }
}
