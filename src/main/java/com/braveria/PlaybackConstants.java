/*
 * Holds playback state shared across screens in static fields: the player, the media session, the
 * queue, the current position, the mode and the open player activity. getSongDataArrayList returns
 * the shuffled copy while shuffle is on, and position always indexes whichever list is current.
 * setPosition and setShuffle also refresh AllSongsBottomSheet.instance when it is open. The queue
 * and position must be set before shuffle is turned on, because setShuffle reads
 * songDataArrayList.get(position).
 */
package com.braveria;

import android.content.BroadcastReceiver;
import android.media.MediaPlayer;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;

public class PlaybackConstants {
    private static MediaPlayer mediaPlayer;
    private static ArrayList<SongData> songDataArrayList, shuffledArrayList;
    private static MediaSessionCompat mediaSession;
    private static int position;
    private static AudioPlayerActivity audioPlayerActivity;
    /**
     * Action strings for the broadcasts and intents that carry playback updates, mode changes and
     * media button presses.
     */
    public static final String UPDATE_PLAYBACK = "com.braveria.UPDATE_PLAYBACK", ACTION_UPDATE_MODE = "com.braveria.UPDATE_MODE", MEDIA_BUTTON_PRESSED = "com.braveria.MEDIA_BUTTON_PRESSED";

    public static final int PLAY = 0,
            PAUSE = 1,
            PREVIOUS = 2,
            NEXT = 3,
            STOP = 4;

    /**
     * Only MODE_SHUFFLE turns shuffle on. MODE_NONE and MODE_REPEAT both turn it off through
     * setMode.
     */
    public static final int MODE_NONE = 0,
            MODE_REPEAT = 1,
            MODE_SHUFFLE = 2;

    private static int mode;

    public static BroadcastReceiver mediaReceiver;

    private static boolean shuffle;

    private static String dbName;

    public static boolean prepared;

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void setMediaPlayer(MediaPlayer mediaPlayer) {
        PlaybackConstants.mediaPlayer = mediaPlayer;
    }

    /**
     * The shuffled list is returned while shuffle is on, so callers must not assume original
     * order.
     */
    public static ArrayList<SongData> getSongDataArrayList() {
        if(shuffle) {
            return shuffledArrayList;
        }

        return songDataArrayList;
    }

    public static void setSongDataArrayList(ArrayList<SongData> songDataArrayList) {
        PlaybackConstants.songDataArrayList = songDataArrayList;
    }

    public static MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public static void setMediaSession(MediaSessionCompat mediaSession) {
        PlaybackConstants.mediaSession = mediaSession;
        // Clearing the session also clears mediaReceiver.
        if(mediaSession == null) {
            mediaReceiver = null;
        }
    }

    public static int getPosition() {
        return position;
    }

    /**
     * Besides storing the index, this redraws the open song sheet and scrolls it to the new
     * position. setPositionWithoutChange only stores the index.
     */
    public static void setPosition(int position) {
        PlaybackConstants.position = position;
        AllSongsBottomSheet allSongsBottomSheet = AllSongsBottomSheet.instance;
        if(allSongsBottomSheet != null) {
            if(allSongsBottomSheet.getSongAdapter() != null) {
                allSongsBottomSheet.getSongAdapter().notifyDataSetChanged();
                allSongsBottomSheet.getRecyclerView().smoothScrollToPosition(position);
            }
        }
    }

    public static void setPositionWithoutChange(int position) {
        PlaybackConstants.position = position;
    }

    public static AudioPlayerActivity getAudioPlayerActivity() {
        return audioPlayerActivity;
    }

    public static void setAudioPlayerActivity(AudioPlayerActivity audioPlayerActivity) {
        PlaybackConstants.audioPlayerActivity = audioPlayerActivity;
    }

    /**
     * Turning shuffle on puts the current song first and shuffles the rest after it. Example:
     * queue [A,B,C,D] at position 2 (C) gives [C, then A, B, D in random order] at position 0.
     * Turning it off maps the current song back to its original index. Example: shuffled [C,A,D,B]
     * at position 3 (B) gives indexOf(B) = 1.
     */
    public static void setShuffle(boolean shuffle) {
        PlaybackConstants.shuffle = shuffle;

        if(shuffle) {

            shuffledArrayList = new ArrayList<>();

            ArrayList<SongData> tempList = new ArrayList<>();
            tempList.addAll(songDataArrayList);

            // remove(Object) drops the first element equal to the current song, so that song is
            // not repeated after the shuffle.
            tempList.remove(songDataArrayList.get(position));

            Collections.shuffle(tempList);

            shuffledArrayList.add(songDataArrayList.get(position));
            shuffledArrayList.addAll(tempList);

            position = 0;

        } else {
            // The mapping is done only while a shuffled list exists, so calling this with false
            // twice keeps the position.
            if(shuffledArrayList != null) {
                position = songDataArrayList.indexOf(shuffledArrayList.get(position));

                shuffledArrayList = null;
            }
        }
        AllSongsBottomSheet allSongsBottomSheet = AllSongsBottomSheet.instance;
        if(allSongsBottomSheet != null) {
            // The open sheet is given whichever list is now current and scrolled to the updated
            // position.
            allSongsBottomSheet.getSongAdapter().setSongDataArrayList(getSongDataArrayList());
            allSongsBottomSheet.getRecyclerView().smoothScrollToPosition(position);
        }

    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        PlaybackConstants.mode = mode;
        setShuffle(mode == MODE_SHUFFLE);
    }

    public static void setDBName(String dbName) {
        PlaybackConstants.dbName = dbName;
    }

    public static String getDbName() {
        return dbName;
    }
}
