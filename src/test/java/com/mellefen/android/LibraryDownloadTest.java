/*
 * Covers the book download screen: the path from a grey home cover to the attach screen with
 * pages, photos and sounds stored; sound downloads whose DownloadManager request fails; an unknown
 * book id with its retry button; and cancelling with back. Downloads run against the test backend,
 * so each test waits with waitFor until the screen reacts, then reads the stored results back
 * through BookDownloadManager, PhotoSqlDataSource and SoundSqlDataSource.
 */
package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.mellefen.data.Book;
import com.mellefen.share.BookDownloadManager;
import com.mellefen.share.SoundDownloadManager;
import com.mellefen.sql.PhotoSqlDataSource;
import com.mellefen.sql.SoundSqlDataSource;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LibraryDownloadTest extends AppTest {

    @Test
    public void tappingGreyCoverDownloadsBookAndOpensAttachScreen() throws Exception {
        // The user owns only book 1, which is not downloaded, so the home pager shows one grey
        // banner to tap.
        loggedInUser("09150000001", "[1]");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        View pager = home.findViewById(R.id.book_pager);
        waitFor(() -> pager.findViewById(R.id.banner) != null);

        pager.findViewById(R.id.banner).performClick();
        LibraryBookDownloadActivity download = next(home, LibraryBookDownloadActivity.class);
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);

        LibraryAttachDeviceActivity attach = next(download, LibraryAttachDeviceActivity.class);
        assertEquals("1", ((Book) attach.getIntent().getSerializableExtra("book")).book_id);
        assertTrue(download.isFinishing());
        // Progress must be above zero by the time the screen hands off to the attach screen.
        assertTrue(((CircleProgressBar) download.findViewById(R.id.progress_bar)).getProgress() > 0);
        // The saved full book 1 has three pages, and its images such as b1_p3 and its sounds, the
        // voice 1_1 and the tag effect snd_1_2_2, are files on disk.
        String full = new BookDownloadManager(app()).getFullBook("1");
        assertEquals(3, new JSONObject(full).getJSONArray("pages").length());
        PhotoSqlDataSource photos = new PhotoSqlDataSource(app());
        photos.open();
        assertTrue(new File(photos.getPhotoLocalUrl("b1_p3")).exists());
        photos.close();
        SoundSqlDataSource sounds = new SoundSqlDataSource(app());
        sounds.open();
        assertTrue(new File(sounds.getSoundLocalUrl("snd_1_2_2")).exists());
        assertTrue(new File(sounds.getSoundLocalUrl("1_1")).exists());
        sounds.close();

        // Points the API base property where no connection can be made and repeats the call; a
        // failed call must not start another activity.
        System.setProperty("mellefen.api.base", "http://127.0.0.1:1");
        download.getBookFullDetailsApi.callCloudLogic("1", download.findViewById(R.id.progress_bar));
        settle();
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void failedSoundDownloadsAreNotRecorded() {
        // downloadAndSave on a file the backend lacks must leave no local path for its id.
        new SoundDownloadManager(app()).downloadAndSave(backend.baseUrl() + "/files/missing.mp3", "missing");
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        new SoundDownloadManager(app()).playSound("failed", backend.baseUrl() + "/files/silence.mp3");
        // The newest request id is the request count minus one, so each id is read right after its
        // playSound call enqueues it.
        long failed = shadowOf(downloads).getRequestCount() - 1;
        new SoundDownloadManager(app()).playSound("fetched", backend.baseUrl() + "/files/silence.mp3");
        long fetched = shadowOf(downloads).getRequestCount() - 1;
        // Only the second request is marked successful, so after both completion broadcasts only
        // fetched gets a local path.
        shadowOf(shadowOf(downloads).getRequest(fetched)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        for (long id : new long[] {failed, fetched})
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Delivers the broadcasts to their receivers before the table is read.
        shadowOf(Looper.getMainLooper()).idle();

        SoundSqlDataSource sounds = new SoundSqlDataSource(app());
        sounds.open();
        assertNull(sounds.getSoundLocalUrl("missing"));
        assertNull(sounds.getSoundLocalUrl("failed"));
        assertNotNull(sounds.getSoundLocalUrl("fetched"));
        sounds.close();
    }

    @Test
    public void unknownBookShowsMessageAndRetry() throws Exception {
        // Id 99 is unknown to the test backend, which answers with a book-not-found message shown
        // in a dialog.
        LibraryBookDownloadActivity download = Robolectric.buildActivity(LibraryBookDownloadActivity.class, intent("99")).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("book not found", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, download.findViewById(R.id.retry_button).getVisibility());
        // Retry hides the button while the request runs again and shows it once the same error
        // comes back.
        download.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, download.findViewById(R.id.retry_button).getVisibility());
        waitFor(() -> download.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backCancelsTheDownload() throws Exception {
        // create() without setup() is enough to start the request, and back sets the api's cancel
        // flag.
        LibraryBookDownloadActivity download = Robolectric.buildActivity(LibraryBookDownloadActivity.class, intent("2")).create().get();
        download.findViewById(R.id.back_button).performClick();

        assertTrue(download.getBookFullDetailsApi.cancel);
        // The request still completes and the book is saved, but a cancelled download opens no
        // next screen and shows no dialog.
        waitFor(() -> new BookDownloadManager(app()).getFullBook("2") != null);
        settle();
        assertNull(shadowOf(download).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds the download intent for any book id, with a red cover image.
     */
    private Intent intent(String id) throws Exception {
        Book book = new Book(new JSONObject().put("id", id).put("title", "?").put("photo_id", "cover_" + id)
                .put("photo_url", backend.baseUrl() + "/files/red.png"));
        return new Intent(app(), LibraryBookDownloadActivity.class).putExtra("book", book);
    }
}
