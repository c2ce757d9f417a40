/*
 * Drives the reader screen end to end: openDownloadedBook downloads book 1 through the download
 * and attach screens, then each test taps through the pages and checks the players held by
 * VariableStore. The background player and the effect or voice player are read again from that
 * singleton after each tap, because the reader swaps in new MediaPlayer instances and a reference
 * taken earlier can point at an ended player. Sounds are compared by the local path that
 * SoundSqlDataSource recorded during the download, read through localSound.
 */
package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.ClickableTagSpan;
import com.mellefen.sql.SoundSqlDataSource;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LibraryBookActivityTest extends AppTest {

    @Test
    public void readsDownloadedBookFromCoverToEnd() throws Exception {
        // The footer is enabled here because the full book has been saved;
        // bookNotDownloadedKeepsStartDisabled checks the other case.
        LibraryBookActivity reader = openDownloadedBook();
        TextView footer = reader.findViewById(R.id.footer_title);
        assertTrue(footer.isEnabled());

        footer.performClick();
        // After the first tap the page counter shows page one in Persian digits rather than "1".
        assertEquals("۱", ((TextView) reader.findViewById(R.id.page_count)).getText().toString());
        assertTrue(VariableStore.getInstance().getBackgroundPlayer().isPlaying());
        TextView story = reader.findViewById(R.id.story_text);
        // The first page's text carries exactly one tappable tag, and calling its onClick as a tap
        // would starts the effect whose sound id is snd_1_1_1.
        ClickableTagSpan[] spans = ((Spanned) story.getText()).getSpans(0, story.length(), ClickableTagSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(story);
        MediaPlayer effect = VariableStore.getInstance().getMediaPlayer();
        assertTrue(effect.isPlaying());
        assertEquals(DataSource.toDataSource(localSound("snd_1_1_1")), shadowOf(effect).getDataSource());

        // Book 1 has three pages, so two forward taps reach the last page, where the footer
        // becomes the end-of-story button and a tap on it finishes the activity.
        reader.findViewById(R.id.footer_forward).performClick();
        reader.findViewById(R.id.footer_forward).performClick();
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(reader.getString(R.string.end_story), footer.getText().toString());
        footer.performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void settingsChangeVolumesAtOnceAndReadAloudPlaysPageVoice() throws Exception {
        LibraryBookActivity reader = openDownloadedBook();
        reader.findViewById(R.id.footer_title).performClick();
        TextView story = reader.findViewById(R.id.story_text);
        ((Spanned) story.getText()).getSpans(0, story.length(), ClickableTagSpan.class)[0].onClick(story);
        // Keeps the shadow of the tag's effect player so the test can later see that it was ended
        // when read-aloud started.
        ShadowMediaPlayer effect = shadowOf(VariableStore.getInstance().getMediaPlayer());
        reader.findViewById(R.id.setting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) reader.findViewById(R.id.music_volume_bar)).setProgress(10);
        ((SeekBar) reader.findViewById(R.id.effects_volume_bar)).setProgress(15);
        // Stored volumes are twice the bar progress, and players get the stored value over 100:
        // progress 10 becomes 20 and a left volume of 0.2, and progress 15 becomes 30 and 0.3,
        // applied to the live players without reopening the page.
        assertEquals(20, prefs.getInt("bg_sound_volume", 0));
        assertEquals(30, prefs.getInt("sound_effect_volume", 0));
        ShadowMediaPlayer music = shadowOf(VariableStore.getInstance().getBackgroundPlayer());
        assertEquals(0.2f, music.getLeftVolume(), 1e-6);
        assertEquals(0.3f, shadowOf(VariableStore.getInstance().getMediaPlayer()).getLeftVolume(), 1e-6);

        ((CheckBox) reader.findViewById(R.id.read_story_switch)).performClick();
        // Ticking the read-aloud box saves read_story_option at once.
        assertTrue(prefs.getBoolean("read_story_option", false));
        // With read-aloud on, the top button plays the page voice 1_1 on the effect player at the
        // effect volume, stops the background music and ends the earlier tag effect player.
        reader.findViewById(R.id.gray_top_button).performClick();
        MediaPlayer voice = VariableStore.getInstance().getMediaPlayer();
        assertTrue(voice.isPlaying());
        assertEquals(DataSource.toDataSource(localSound("1_1")), shadowOf(voice).getDataSource());
        assertEquals(0.3f, shadowOf(voice).getLeftVolume(), 1e-6);
        assertFalse(VariableStore.getInstance().getBackgroundPlayer().isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, effect.getState());

        // Page three swaps in a new background player that already uses the stored music volume of
        // 0.2, and the old music player is ended.
        reader.findViewById(R.id.footer_forward).performClick();
        reader.findViewById(R.id.footer_forward).performClick();
        MediaPlayer quietPageMusic = VariableStore.getInstance().getBackgroundPlayer();
        assertTrue(quietPageMusic.isPlaying());
        assertEquals(0.2f, shadowOf(quietPageMusic).getLeftVolume(), 1e-6);
        assertEquals(ShadowMediaPlayer.State.END, music.getState());
        reader.findViewById(R.id.footer_title).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void bookNotDownloadedKeepsStartDisabled() throws Exception {
        // Book 3 has not been downloaded here, so the reader opens with its start footer disabled.
        LibraryBookActivity reader = Robolectric.buildActivity(LibraryBookActivity.class,
                new Intent(app(), LibraryBookActivity.class).putExtra("book", book("3", "green"))).setup().get();

        assertFalse(reader.findViewById(R.id.footer_title).isEnabled());
    }

    /**
     * Builds a Book from the JSON fields the backend serves, with the cover URL pointing at a
     * coloured image among the test backend's files.
     */
    private static Book book(String id, String colour) throws Exception {
        return new Book(new JSONObject().put("id", id).put("title", "?").put("photo_id", "cover_" + id)
                .put("photo_url", backend.baseUrl() + "/files/" + colour + ".png"));
    }

    /** Downloads book 1 and opens it from the attach screen's footer. */
    private LibraryBookActivity openDownloadedBook() throws Exception {
        // setup() starts the whole download, and the wait ends once the download screen has
        // started its next activity, the attach screen.
        LibraryBookDownloadActivity download = Robolectric.buildActivity(LibraryBookDownloadActivity.class,
                new Intent(app(), LibraryBookDownloadActivity.class).putExtra("book", book("1", "blue"))).setup().get();
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        LibraryAttachDeviceActivity attach = next(download, LibraryAttachDeviceActivity.class);
        attach.findViewById(R.id.footer_title).performClick();
        return next(attach, LibraryBookActivity.class);
    }

    /**
     * Opens the sound table for a single lookup and closes it again, returning the local path
     * saved for the given sound id.
     */
    private static String localSound(String id) {
        SoundSqlDataSource sounds = new SoundSqlDataSource(app());
        sounds.open();
        String local = sounds.getSoundLocalUrl(id);
        sounds.close();
        return local;
    }
}
