/*
 * Opens ListActivity for each list type and checks its first page, paging on scroll, refresh,
 * sharing and offline handling. The 300dp-high screen fits only part of the grid, so ten items
 * fill it and no next page is asked for until scrollBy reaches the bottom. Several helpers are
 * shared with other tests: open builds the activity, pull triggers a refresh through
 * SwipeRefreshLayout's private listener, settle idles for answers that must change nothing, and
 * texts and ids flatten rows and models into strings that can be compared.
 */
package mirivel.admixmusic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.List;

import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelMusic;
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

/** The five lists as MainActivity opens them; a small screen shows two rows of the grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h300dp-xhdpi")
public class ListActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** As MainActivity's "more" cards and drawer entries start it. */
    static ListActivity open(String type) {
        // The "type" extra decides the title and which list is filled, modelMusic, modelAlbum,
        // modelVideo or modelFeatured, as the tests below show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        intent.putExtras(bundle);
        // setup drives the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
    }

    /** A pull on the list: the layout shows its spinner, then tells its listener. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is private in SwipeRefreshLayout, so reflection reads it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is then called directly as a user's pull would.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Idles the main looper for about half a second, for answers that must change nothing. */
    static void settle() throws InterruptedException {
        // Fifty rounds of idle with a real 10 ms sleep between them give any pending answer time
        // to be posted and then run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String texts(View v) {
        // Depth-first over the view tree: each TextView yields its text plus "|", a ViewGroup its
        // children's texts in order, any other view nothing; TextViews "x" and "y" in one row give
        // "x|y|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static String ids(List<ModelMusic> list) {
        StringBuilder b = new StringBuilder();
        // Ids joined by single spaces and the trailing one trimmed, so models 101 and 102 give
        // "101 102".
        for (ModelMusic m : list) b.append(m.getId()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void eachTypeShowsPageOneAndATapOpensItsScreen() throws Exception {
        // type, title, screen, first item's pid, song, artist, the "type" extra its adapter sends
        Object[][] cases = {
                {"album", R.string.album, AlbumActivity.class, "301", "First", "Ava", ""},
                {"featured", R.string.featured, PlayerActivity.class, "101", "Rain 7", "Ava", "featured"},
                {"music", R.string.music, PlayerActivity.class, "101", "Rain 7", "Ava", "music"},
                {"video", R.string.video, MoviePlayerActivity2.class, "201", "Live 1", "Ava", "video"},
                {"best", R.string.Bests, PlayerActivity.class, "102", "Blue", "Milo", "music"},
        };
        // Every case builds its own activity, but started activities are recorded on the shared
        // application, so each case reads the launch its tap caused before the next case opens.
        for (Object[] c : cases) {
            ListActivity a = open((String) c[0]);
            // Rows present and pd hidden together mean the first page is shown and loading has
            // ended.
            assertTrue(Host.waitFor(() -> a.rec.getChildCount() > 0 && !a.pd.isShowing()));
            assertEquals(a.getString((Integer) c[1]), a.txt_title.getText().toString());
            View row = a.rec.getChildAt(0);
            // The message argument prints the whole row text if the title is not found.
            assertTrue(texts(row), texts(row).contains(MusicGridAdapter.enToFa((String) c[4]) + "|"));
            row.findViewById(R.id.cs_parent).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            assertEquals(c[3], next.getStringExtra("type_id"));
            assertEquals(c[4], next.getStringExtra("song"));
            assertEquals(c[5], next.getStringExtra("artist"));
            // The cover is the server's base address plus /img/p and the pid, so pid 301 gives
            // .../img/p301.png.
            assertEquals(ApiServer.baseUrl() + "/img/p" + c[3] + ".png", next.getStringExtra("cover"));
            // Album rows send an empty type and best rows send "music", so the list's own type and
            // the extra passed on can differ.
            assertEquals(c[6], next.getStringExtra("type"));
        }
        ListActivity albums = open("album");
        // modelAlbum holds ten entries once the first page has loaded.
        assertTrue(Host.waitFor(() -> albums.modelAlbum.size() == 10));
        // an album's first image and its last other one
        assertTrue(albums.modelAlbum.get(0).getPic1().endsWith("/img/p301a.png"));
        assertTrue(albums.modelAlbum.get(0).getPic2().endsWith("/img/p301b.png"));
    }

    @Test
    public void pagesOnScrollStopsAtTheEndAndRefreshStartsOver() throws Exception {
        ListActivity a = open("music");
        assertTrue(Host.waitFor(() -> a.modelMusic.size() == 10 && !a.pd.isShowing()));
        settle();
        // Still ten after settle shows the rows on screen did not reach the end of the list, so no
        // next page was asked for.
        assertEquals("two rows shown: no next page yet", 10, a.modelMusic.size());

        a.rec.scrollBy(0, 5000);
        // Scrolling to the bottom asks for page two, which holds only two more items, 111 and 112.
        assertTrue(Host.waitFor(() -> a.modelMusic.size() == 12));
        // A further scroll after the short page must request nothing: the ids stay 101 through 112
        // and the adapter count matches.
        a.rec.scrollBy(0, 5000);
        settle();
        assertEquals("101 102 103 104 105 106 107 108 109 110 111 112", ids(a.modelMusic));
        assertEquals(12, a.rec.getAdapter().getItemCount());

        // A refresh starts over from page one; scrolling again brings back page two with no
        // duplicates, which shows the list was cleared and the end-of-list state reset.
        pull(a.swipeRefreshLayout);
        assertTrue(Host.waitFor(() -> !a.swipeRefreshLayout.isRefreshing()));
        a.rec.scrollBy(0, 5000);
        assertTrue(Host.waitFor(() -> a.modelMusic.size() == 12));
        settle();
        assertEquals("101 102 103 104 105 106 107 108 109 110 111 112", ids(a.modelMusic));
    }

    @Test
    public void aBrokenReplyToARefreshEndsTheDialogAndSpinnerAndShowsTheEmptiedList() throws Exception {
        ListActivity a = open("music");
        assertTrue(Host.waitFor(() -> a.modelMusic.size() == 10 && !a.pd.isShowing()));
        settle();
        // The next answer becomes an HTML page instead of list data.
        ApiServer.reply = "<html>Service Unavailable</html>";
        pull(a.swipeRefreshLayout);
        // Both pd and the refresh spinner must end even though the answer cannot be read, and no
        // rows remain because the refresh emptied the list first.
        assertTrue(Host.waitFor(() -> !a.pd.isShowing() && !a.swipeRefreshLayout.isRefreshing()));
        settle();
        assertEquals(0, a.rec.getChildCount());
    }

    @Test
    public void shareOffersTheTextInAChooserAndBackCloses() throws Exception {
        ListActivity a = open("featured");
        // Featured has six items, fewer than a full page.
        assertTrue(Host.waitFor(() -> a.modelFeatured.size() == 6 && !a.pd.isShowing()));
        a.img_share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is fixed: a direct link followed by the store page for
        // mirivel.admixmusic.
        assertEquals("Direct Link download\nhttps://music.example/appmirivel.admixmusic\nAvailable on the Google Play"
                + "\nhttps://play.google.com/store/apps/details?id=mirivel.admixmusic", send.getStringExtra(Intent.EXTRA_TEXT));
        a.img_back.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineWarnsRetriesTheSamePageAndCloseFinishes() throws Exception {
        ListActivity a = open("video");
        assertTrue(Host.waitFor(() -> a.modelVideo.size() == 10 && !a.pd.isShowing()));
        // Going offline after page one makes the scroll's next-page request show the warning with
        // its content text instead of loading.
        Players.setOnline(false);

        a.rec.scrollBy(0, 5000);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("لطفا اتصال شبکه خود را بررسی کنید!", ((TextView) warning.findViewById(R.id.content)).getText().toString());
        // Retry while still offline dismisses the old dialog and shows a new one rather than
        // reusing it.
        warning.findViewById(R.id.bt_retry).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(warning.isShowing());
        assertNotSame(warning, again);
        assertTrue(again.isShowing());

        // Once online, Retry loads page two, the page that failed, so the list ends at 212 with
        // nothing skipped.
        Players.setOnline(true);
        again.findViewById(R.id.bt_retry).performClick();
        assertTrue(Host.waitFor(() -> a.modelVideo.size() == 12));
        settle();
        assertEquals("201 202 203 204 205 206 207 208 209 210 211 212", ids(a.modelVideo));

        Players.setOnline(false);
        // An offline pull turns the spinner off at once and shows the warning; its Close finishes
        // the activity.
        pull(a.swipeRefreshLayout);
        assertFalse(a.swipeRefreshLayout.isRefreshing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertTrue(a.isFinishing());
    }
}
