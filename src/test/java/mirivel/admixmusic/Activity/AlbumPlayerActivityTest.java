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
import org.robolectric.shadows.ShadowDialog;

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
        Intent it = clickRow(new AlbumFeaturedAdapter(themed(), List.of(
                new ModelAlbumFeatured("303", "Road 66", "Kian", G.BASE_URL + "/img/p303.png", "track_2"))), 0);
        AlbumPlayerActivity a = Robolectric.buildActivity(AlbumPlayerActivity.class, it).setup().get();
        assertTrue(Host.waitFor(() -> prepared(a.progress)));
        assertEquals("Kian - Road 66", text(a.txt_name));
        assertEquals("16", text(a.txt_like_number));
        assertEquals("141", text(a.txt_play_number));
        assertEquals("2024-03-21", text(a.txt_view_number));
        assertEquals("Tracks", text(a.txt_featured));
        assertEquals(4, a.rec_featured.getAdapter().getItemCount());
        assertEquals(media("303_2_320.mp3"), shadowOf(a.mediaPlayer).getDataSource());
        assertEquals("03:35", text(a.txt_duration));

        // The cover's palette recolours both cards from the layout's colours (a one-colour cover has
        // no vibrant swatch: transparent).
        assertTrue(Host.waitFor(() -> a.card_cover2.getCardBackgroundColor().getDefaultColor() == 0
                && a.card_cover3.getCardBackgroundColor().getDefaultColor() == 0));

        a.img_quality.performClick(); // the chosen track's two qualities
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rows = d.findViewById(R.id.recycler_view1);
        assertEquals(2, rows.getAdapter().getItemCount());
        tap(rows, 1);
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying()));
        assertEquals(media("303_2_128.mp3"), shadowOf(a.mediaPlayer).getDataSource());
    }

    @Test
    public void nextAndPreviousReloadTheAlbumWithoutRepeatingItsTracks() throws Exception {
        Intent it = clickRow(new AlbumFeaturedAdapter(themed(), List.of(
                new ModelAlbumFeatured("303", "Start", "Kian", G.BASE_URL + "/img/p303.png", "track_1"))), 0);
        AlbumPlayerActivity a = Robolectric.buildActivity(AlbumPlayerActivity.class, it).setup().get();
        assertTrue(Host.waitFor(() -> a.img_play.getVisibility() == View.VISIBLE));
        a.img_next.performClick();
        assertTrue(Host.waitFor(() -> a.img_play.getVisibility() == View.VISIBLE && text(a.txt_play_number).equals("142")));
        a.img_previous.performClick();
        assertTrue(Host.waitFor(() -> a.img_play.getVisibility() == View.VISIBLE && text(a.txt_play_number).equals("143")));
        assertEquals(4, a.rec_featured.getAdapter().getItemCount());
        assertEquals("303", a.id);
    }
}
