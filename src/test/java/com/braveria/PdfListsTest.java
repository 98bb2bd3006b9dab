/*
 * Tests the PDF list page shared by AmritvaniActivity and BookActivity. It covers listing a
 * database node's entries, search filtering, downloads on tap, listing PDFs already on disk in
 * download mode, and playlist mode with a reload on broadcast. pdfList builds the activity,
 * switches its view pager straight to the given page and returns that page's pdf_recycler. names()
 * then polls until the adapter holds the expected number of rows, lays the list out and joins the
 * row names, each followed by ";".
 */
package com.braveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfListsTest {

    /**
     * Replaced by each pdfList call; later lookups of views and services use the latest activity.
     */
    private Activity activity;

    private RecyclerView pdfList(Class<? extends Activity> type, Intent intent, int page) {
        activity = Robolectric.buildActivity(type, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.pdf_recycler);
    }

    /** Waits for the list to hold count rows (filters and disk scans post back from a thread). */
    private static String names(RecyclerView list, int count) throws InterruptedException {
        // At most 100 waits of 20 ms; if the count never matches, the names are read anyway and
        // the equality check shows the difference.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        // The height of 4000 lets every row be attached, since getChildAt only sees rows that were
        // laid out.
        list.layout(0, 0, 720, 4000);
        String names = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            names += ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText() + ";";
        }
        return names;
    }

    @Test
    public void listsNodeSearchesAndDownloadsOnTap() throws Exception {
        Host.start("{'amritvani_pdfs':{'k1':{'title':'Gita','url':'http://x/g.pdf'},"
                + "'k2':{'title':'Ramayan','url':'http://x/r.pdf'},'k3':{'url':'http://x/n.pdf'}}}");
        RecyclerView list = pdfList(AmritvaniActivity.class, new Intent(), 2);
        assertEquals("Gita;Ramayan;", names(list, 2));

        list.getChildAt(0).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(0);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The tapped Gita entry is stored with http, but the download is requested with https.
        assertEquals("https://x/g.pdf", shadow.getUri().toString());
        // The file goes into a folder named after the node, named by the entry's title plus
        // ".pdf".
        assertTrue(shadow.getDestination().toString().endsWith("amritvani_pdfs/Gita.pdf"));

        ((EditText) ((View) list.getParent()).findViewById(R.id.et_search)).setText("RAM");
        assertEquals("Ramayan;", names(list, 1));
    }

    @Test
    public void downloadModeListsPdfsOnDiskAndOpensThem() throws Exception {
        Host.start("{}");
        // A shared folder under external storage's android/media path for the package, with the
        // node name as its last segment.
        File shared = new File(Environment.getExternalStorageDirectory(), "android/media/com.braveria/Braveria/amritvani_pdfs");
        shared.mkdirs();
        new File(shared, "Media Shelf Leaf.pdf").createNewFile();
        // Without the app's own folder, the shared one is listed alone.
        assertEquals("Media Shelf Leaf;", names(pdfList(AmritvaniActivity.class, new Intent().putExtra("mode", "download"), 2), 1));
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "amritvani_pdfs");
        dir.mkdirs();
        new File(dir, "Gita.pdf").createNewFile();
        // notes.txt is not listed: only PDFs are shown, with their extension dropped.
        new File(dir, "notes.txt").createNewFile();
        RecyclerView list = pdfList(AmritvaniActivity.class, new Intent().putExtra("mode", "download"), 2);
        // Files in the app's own folder come first, followed by those in the shared folder.
        assertEquals("Gita;Media Shelf Leaf;", names(list, 2));

        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            // Rows from both folders open through the app's FileProvider authority as a VIEW
            // intent with a PDF type.
            assertTrue(view.getData().toString().startsWith("content://com.braveria.provider/"));
        }
    }

    @Test
    public void newsLettersFromDrawer() throws Exception {
        Host.start("{'newsletters':{'n1':{'title':'Issue 1','url':'http://x/1.pdf'}}}");
        // dbName picks the database node and name becomes the toolbar title.
        RecyclerView list = pdfList(BookActivity.class, new Intent().putExtra("dbName", "newsletters").putExtra("name", "News Letters"), 0);
        assertEquals("News Letters", ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        assertEquals("Issue 1;", names(list, 1));
    }

    @Test
    public void playlistModeShowsListedPdfsAndReloadsOnChange() throws Exception {
        Host.start("{'newsletters':{'n1':{'title':'Issue 1','url':'http://x/1.pdf'},'n2':{'title':'Issue 2','url':'http://x/2.pdf'}}}");
        File playlist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playlist.txt");
        // playlist.txt holds one entry key per line; with only n2 listed, only Issue 2 is shown.
        Files.write(playlist.toPath(), "n2\n".getBytes());
        RecyclerView list = pdfList(BookActivity.class, new Intent().putExtra("dbName", "newsletters").putExtra("name", "News Letters").putExtra("mode", "playlist"), 0);
        assertEquals("Issue 2;", names(list, 1));
        Files.write(playlist.toPath(), "n2\nn1\n".getBytes());
        // The broadcast makes the open list read the file again.
        activity.sendBroadcast(new Intent(Constants.PLAYLIST_OR_DOWNLOAD_LIST_CHANGED));
        // Rows keep the node's order, Issue 1 then Issue 2, even though the file lists n2 first.
        assertEquals("Issue 1;Issue 2;", names(list, 2));
    }
}
