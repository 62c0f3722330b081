/*
 * Drives the video screen and the full-screen player under Robolectric against Host, started and
 * stopped around each test. start() opens MoviePlayerActivity2 from a clicked VideoAdapter row so
 * the intent matches a home card's, and loaded() polls until ExoPlayer holds a media item,
 * returning its URI. Tests cover the details, like, comment, volume and quality download; the link
 * and position handed between the two screens both ways; offline dialogs whose retry repeats the
 * load or like; a failed load; and a related video opening PlayerActivity, which needs service()
 * first so its bindService finds MusicService.
 */
package mirivel.admixmusic.Activity;

import static mirivel.admixmusic.Activity.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mirivel.admixmusic.Adapter.VideoAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDownloadManager;

/** MoviePlayerActivity2 (the video screen) and MoviePlayerActivity (full screen). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** MoviePlayerActivity2 for video 201 as a home-screen video card starts it. */
    static MoviePlayerActivity2 start() {
        Intent it = clickRow(new VideoAdapter(themed(), List.of(new ModelMusic("201", "Live 1", "Ava", G.BASE_URL + "/img/p201.png"))), 0);
        return Robolectric.buildActivity(MoviePlayerActivity2.class, it).setup().get();
    }

    /** Waits until the screen hands its first link to ExoPlayer; returns that link. */
    static String loaded(MoviePlayerActivity2 a) throws Exception {
        // Loading is asynchronous, so wait for a current item before reading its URI.
        assertTrue(Host.waitFor(() -> a.player.getCurrentMediaItem() != null));
        return a.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playsTheVideoAVideoCardOpens() throws Exception {
        MoviePlayerActivity2 a = start();
        // The first link given to the player is the 720 one, starting at position 0.
        assertEquals(G.BASE_URL + "/media/201_720.mp4", loaded(a));
        assertEquals(0, a.player.getCurrentPosition());
        assertEquals("Ava - Live 1", text(a.txt_name));
        assertEquals("50", text(a.txt_like_number));
        assertEquals("401", text(a.txt_play_number));
        assertEquals("2024-02-10", text(a.txt_view_number));
        assertEquals(6, a.rec_featured.getAdapter().getItemCount());

        // The icon changes only after the like request returns, hence the wait.
        a.img_like.performClick();
        assertTrue(Host.waitFor(() -> icon(a.img_like) == R.drawable.ic_round_favorite_24));

        a.img_comment.performClick();
        assertEquals("201", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        // The volume dialog's seek bar writes STREAM_MUSIC directly: progress 2 gives stream
        // volume 2.
        a.img_voice.performClick();
        SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        volume.setProgress(2);
        assertEquals(2, ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Access is granted before the click so the download path proceeds to the quality dialog.
        allFilesAccess(true);
        a.img_download.performClick();
        Dialog links = ShadowDialog.getLatestDialog();
        assertEquals("انتخاب کیفیت", text(links.findViewById(R.id.content)));
        RecyclerView rows = links.findViewById(R.id.recycler_view1);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Tapped, not clicked, because that list reads touches; row 1 enqueues one request for the
        // 480 link.
        tap(rows, 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        assertEquals(G.BASE_URL + "/media/201_480.mp4", shadowOf(dm.getRequest(0)).getUri().toString());
    }

    @Test
    public void fullScreenAndBackKeepTheLinkAndPosition() throws Exception {
        MoviePlayerActivity2 a = start();
        String link = loaded(a);
        // Full screen must finish this screen and carry position 42000 with the link and the
        // metadata the way back needs.
        a.player.seekTo(42000);
        a.img_fullscreen.performClick();
        assertTrue(a.isFinishing());
        Intent full = shadowOf(app()).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(link, full.getStringExtra("link"));
        assertEquals(42000, full.getLongExtra("position", 0));
        assertEquals("video", full.getStringExtra("type"));
        assertEquals("Live 1", full.getStringExtra("song"));
        assertEquals("Ava", full.getStringExtra("artist"));
        assertEquals(G.BASE_URL + "/img/p201.png", full.getStringExtra("cover"));
        assertEquals("201", full.getStringExtra("type_id"));

        MoviePlayerActivity m = Robolectric.buildActivity(MoviePlayerActivity.class, full).setup().get();
        assertEquals(link, m.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(42000, m.player.getCurrentPosition());
        // Seeking to 50000 before returning shows the position travels back too, and the rebuilt
        // screen loads the same link there.
        m.player.seekTo(50000);
        m.img_fullscreen.performClick();
        assertTrue(m.isFinishing());
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(MoviePlayerActivity2.class.getName(), back.getComponent().getClassName());
        assertEquals(50000, back.getLongExtra("position", 0));
        assertEquals("201", back.getStringExtra("type_id"));
        assertEquals("Live 1", back.getStringExtra("song"));

        MoviePlayerActivity2 b = Robolectric.buildActivity(MoviePlayerActivity2.class, back).setup().get();
        assertEquals(link, loaded(b));
        assertEquals(50000, b.player.getCurrentPosition());
    }

    @Test
    public void offlineWarnsAndRetryLoadsOrLikes() throws Exception {
        // Offline at start, the warning appears during creation; going online before bt_retry lets
        // the load finish.
        setOnline(false);
        MoviePlayerActivity2 a = start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("لطفا اتصال شبکه خود را بررسی کنید!", text(d.findViewById(R.id.content)));
        setOnline(true);
        d.findViewById(R.id.bt_retry).performClick();
        loaded(a);

        // A like made offline shows a new dialog, and its retry performs the like.
        setOnline(false);
        a.img_like.performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertNotSame(d, d2);
        setOnline(true);
        d2.findViewById(R.id.bt_retry).performClick();
        assertTrue(Host.waitFor(() -> icon(a.img_like) == R.drawable.ic_round_favorite_24));
    }

    @Test
    public void aFailedLoadDismissesTheWaitDialog() throws Exception {
        // Post 299 is unknown to the host, so the load fails: the wait dialog pd closes and the
        // error toast shows.
        Intent it = clickRow(new VideoAdapter(themed(), List.of(new ModelMusic("299", "Gone", "Nobody", G.BASE_URL + "/img/p201.png"))), 0);
        MoviePlayerActivity2 a = Robolectric.buildActivity(MoviePlayerActivity2.class, it).setup().get();
        assertTrue(Host.waitFor(() -> !a.pd.isShowing())); // the server knows no such post
        assertEquals("با خطا مواجه شدید دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRelatedVideoOpensTheAudioPlayerWhichHandsItsLinkToFullScreen() throws Exception {
        // Registers MusicService's binder before PlayerActivity is built.
        service();
        MoviePlayerActivity2 a = start();
        loaded(a);
        Intent it = clickRow(a.featuredAdapter, 0);
        assertEquals("video", it.getStringExtra("type"));
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        // Once img_play shows, pressing it for a "video" intent starts full screen with the 202
        // link.
        assertTrue(Host.waitFor(() -> p.img_play.getVisibility() == View.VISIBLE));
        p.img_play.performClick();
        Intent full = shadowOf(app()).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(G.BASE_URL + "/media/202_720.mp4", full.getStringExtra("link"));
    }
}
