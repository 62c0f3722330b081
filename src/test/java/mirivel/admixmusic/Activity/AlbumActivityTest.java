/*
 * Checks AlbumActivity opened the way the lists open it: by a click on an AlbumAdapter row, whose
 * started intent builds the activity. The first test checks the header, counts and track rows
 * loaded for album 301, and that a track tap starts AlbumPlayerActivity. The second drives the
 * offline warning's retry and close buttons through Players.setOnline.
 */
package mirivel.admixmusic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mirivel.admixmusic.Adapter.AlbumAdapter;
import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelAlbum;
import mirivel.admixmusic.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.ApiServer;

/** The album page, opened by a tap on an album row as in the home and album lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumActivityTest {

    /**
     * Runs before each test, so G.BASE_URL and ApiServer.baseUrl() point at a running server
     * before open() builds any URL.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** Taps album 301's row in an AlbumAdapter (filled as the lists fill it) and opens what it starts. */
    static AlbumActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        String img = ApiServer.baseUrl() + "/img/p301";
        List<ModelAlbum> albums = new ArrayList<>();
        albums.add(new ModelAlbum("301", "First", "Ava", img + ".png", img + "a.png", img + "b.png", ""));
        AlbumAdapter adapter = new AlbumAdapter(app, albums);
        // The holder is never attached to a RecyclerView; the click below works on the bound row
        // view alone.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.cs_parent).performClick();
        // Returns null if no activity start was recorded.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAlbumAndATrackOpensTheAlbumPlayer() throws Exception {
        AlbumActivity a = open();
        // The header joins artist and album name with a dash.
        assertEquals("Ava - First", a.txt_name.getText().toString());
        // Waits for three track rows and a loaded cover; the ModelAlbum built in open() carries no
        // track list, so the rows come from the server's reply.
        assertTrue(Host.waitFor(() -> a.rec_featured.getChildCount() == 3 && a.img_cover.getDrawable() != null));
        assertEquals("Tracks", a.txt_featured.getText().toString());
        assertEquals("8", a.txt_like_number.getText().toString());
        assertEquals("71", a.txt_play_number.getText().toString());
        // The row shows the title after MusicGridAdapter.enToFa, while the started intent below
        // carries it unchanged.
        assertEquals(MusicGridAdapter.enToFa("Rain 7"),
                ((TextView) a.rec_featured.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());

        // Tapping the second row: the extras carry the album's id and cover together with that
        // track's own title and type.
        a.rec_featured.getChildAt(1).findViewById(R.id.cs_parent).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlbumPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("type_id"));
        assertEquals("Rain 7", next.getStringExtra("song"));
        assertEquals("Ava", next.getStringExtra("artist"));
        assertEquals(ApiServer.baseUrl() + "/img/p301.png", next.getStringExtra("cover"));
        assertEquals("track_2", next.getStringExtra("type"));

        a.img_back.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineWarnsRetryLoadsAndCloseFinishes() throws Exception {
        // Going offline before open makes the page show the warning dialog instead of loading.
        Players.setOnline(false);
        AlbumActivity a = open();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());

        Players.setOnline(true);
        // Retry with the connection back dismisses the warning and runs the load, so the three
        // rows and the play count arrive.
        warning.findViewById(R.id.bt_retry).performClick();
        assertFalse(warning.isShowing());
        assertTrue(Host.waitFor(() -> a.rec_featured.getChildCount() == 3));
        assertEquals("71", a.txt_play_number.getText().toString());

        // A second page opened offline checks the close button, which finishes that page instead
        // of retrying.
        Players.setOnline(false);
        AlbumActivity b = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertTrue(b.isFinishing());
    }
}
