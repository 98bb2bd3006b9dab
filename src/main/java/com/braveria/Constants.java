/*
 * Shared string values for the mode and content-type arguments and for the list-changed broadcast
 * action, used across the app's screens.
 */
package com.braveria;

public class Constants {
    public static String MODE_PLAYLIST = "playlist";
    public static String MODE_DOWNLOAD = "download";
    public static String CONTENT_TYPE_VIDEO = "video";
    public static String CONTENT_TYPE_AUDIO = "audio";
    public static String PLAYLIST_OR_DOWNLOAD_LIST_CHANGED = "playlist_or_download_list_changed";
}
