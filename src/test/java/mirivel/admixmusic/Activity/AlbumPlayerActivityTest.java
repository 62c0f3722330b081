/*
 * Checks AlbumPlayerActivity opened from an AlbumFeaturedAdapter row click, with Host's server
 * supplying the album's tracks, counts and media files. One test plays the tapped track and
 * switches its quality through the quality dialog. Another steps through the tracks with next and
 * previous, wrapping at the start. The third checks that a missing track or album ends with the
 * spinner hidden and an error toast.
 */
package mirivel.admixmusic.Activity;

import static mirivel.admixmusic.Activity.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mirivel.admixmusic.Adapter.AlbumFeaturedAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelAlbumFeatured;
import mirivel.admixmusic.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        service();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void playsTheTrackAnAlbumRowOpens() throws Exception {
        // The adapter holds one track, but the page lists all four of album 303, so the track list
        // is fetched by album id.
        Intent it = clickRow(new AlbumFeaturedAdapter(themed(), List.of(
                new ModelAlbumFeatured("303", "Road 66", "Kian", G.BASE_URL + "/img/p303.png", "track_2"))), 0);
        AlbumPlayerActivity a = Robolectric.buildActivity(AlbumPlayerActivity.class, it).setup().get();
        // Waits on prepared(a.progress) before reading anything the reply fills in.
        assertTrue(Host.waitFor(() -> prepared(a.progress)));
        assertEquals("Kian - Road 66", text(a.txt_name));
        assertEquals("16", text(a.txt_like_number));
        assertEquals("141", text(a.txt_play_number));
        assertEquals("2024-03-21", text(a.txt_view_number));
        assertEquals("Tracks", text(a.txt_featured));
        assertEquals(4, a.rec_featured.getAdapter().getItemCount());
        // Media names are album, track number and quality; in both tests a track starts on its 320
        // file.
        assertEquals(media("303_2_320.mp3"), shadowOf(a.mediaPlayer).getDataSource());
        // Shown as minutes and seconds, so 215 seconds reads 03:35.
        assertEquals("03:35", text(a.txt_duration));

        // The cover's palette recolours both cards from the layout's colours (a one-colour cover has
        // no vibrant swatch: transparent).
        assertTrue(Host.waitFor(() -> a.card_cover2.getCardBackgroundColor().getDefaultColor() == 0
                && a.card_cover3.getCardBackgroundColor().getDefaultColor() == 0));

        // The dialog lists the current track's two qualities; tapping the second restarts playback
        // from the 128 file.
        a.img_quality.performClick(); // the chosen track's two qualities
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rows = d.findViewById(R.id.recycler_view1);
        assertEquals(2, rows.getAdapter().getItemCount());
        tap(rows, 1);
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying()));
        assertEquals(media("303_2_128.mp3"), shadowOf(a.mediaPlayer).getDataSource());
    }

    @Test
    public void nextAndPreviousStepThroughTheAlbumsTracks() throws Exception {
        // The controller is kept so the lifecycle can be ended below.
        ActivityController<AlbumPlayerActivity> c = Robolectric.buildActivity(AlbumPlayerActivity.class, clickRow(new AlbumFeaturedAdapter(themed(),
                List.of(new ModelAlbumFeatured("303", "Start", "Kian", G.BASE_URL + "/img/p303.png", "track_1"))), 0)).setup();
        AlbumPlayerActivity a = c.get();
        assertTrue(Host.waitFor(() -> a.img_play.getVisibility() == View.VISIBLE));
        step(a, a.img_next, "Kian - Road 66", "303_2");
        step(a, a.img_previous, "Kian - Start", "303_1");
        // Previous from the first track wraps to the album's fourth, its last.
        step(a, a.img_previous, "Kian - End", "303_4"); // before the first: the last
        assertEquals(4, a.rec_featured.getAdapter().getItemCount());
        // Stepping changes the track but keeps the album id.
        assertEquals("303", a.id);
        c.pause().stop().destroy();
        // END is the state a MediaPlayer reaches only after release, so tearing down the page
        // released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
    }

    /** Presses a button and waits until the track named plays on its own. */
    static void step(AlbumPlayerActivity a, View button, String name, String track) throws Exception {
        // Both conditions are awaited, since the old track may still be playing, or the title may
        // change before playback starts.
        button.performClick();
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying() && text(a.txt_name).equals(name)));
        assertEquals(media(track + "_320.mp3"), shadowOf(a.mediaPlayer).getDataSource());
    }

    @Test
    public void aTrackTheAlbumLacksOrAFailedLoadHidesTheSpinner() throws Exception {
        // Album 302 has no track_9, and album 399 does not exist.
        for (String[] row : new String[][]{{"302", "track_9"}, {"399", "track_1"}}) { // no such track; no such album
            // Reset so a toast from the first case cannot satisfy the second.
            ShadowToast.reset();
            AlbumPlayerActivity a = Robolectric.buildActivity(AlbumPlayerActivity.class, clickRow(new AlbumFeaturedAdapter(themed(),
                    List.of(new ModelAlbumFeatured(row[0], "Open", "Milo", G.BASE_URL + "/img/p302.png", row[1]))), 0)).setup().get();
            assertTrue(Host.waitFor(() -> a.progressbar.getVisibility() == View.GONE));
            assertEquals("با خطا مواجه شدید دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        }
    }
}
