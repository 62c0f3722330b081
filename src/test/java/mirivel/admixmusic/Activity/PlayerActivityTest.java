/*
 * Exercises PlayerActivity from opening a post through playback, stepping through related posts or
 * album tracks, quality and download choices, likes, repeat, offline dialogs and release on close.
 * Most tests open the player with Players.openPlayer or build it from the intent clickRow makes
 * from a MusicGridAdapter row, then use Host.waitFor until the media player is prepared or
 * playing. Sources are compared through Players.media by file name, such as 101_320.mp3 or
 * 101_128.mp3. setUp calls Players.service before each test and tearDown stops Host.
 */
package mirivel.admixmusic.Activity;

import static mirivel.admixmusic.Activity.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

import mirivel.admixmusic.App.G;
import org.robolectric.Robolectric;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.Adapter.MusicGridAdapter;
import java.util.List;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Called for its effect before each test; the returned controller is not kept here.
        service();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void playsThePostAMusicCardOpens() throws Exception {
        PlayerActivity a = openPlayer();
        assertEquals("Ava - Rain 7", text(a.txt_name));
        // Likes, views and date all come from the post's details, and the date is shown in
        // txt_view_number.
        assertEquals("14", text(a.txt_like_number));
        assertEquals("121", text(a.txt_play_number)); // views, this load counted
        assertEquals("2024-01-03", text(a.txt_view_number));
        assertEquals("Featured", text(a.txt_featured));
        assertEquals(6, a.rec_featured.getAdapter().getItemCount());
        // The first source is the 320 file of post 101, and its duration shows as 03:35.
        assertEquals(media("101_320.mp3"), shadowOf(a.mediaPlayer).getDataSource());
        assertEquals("03:35", text(a.txt_duration));
        assertFalse(a.mediaPlayer.isPlaying()); // the first load waits for play

        a.img_play.performClick();
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(a.img_play));
        // A user seek is simulated by calling the listener with fromUser true at 95000 ms, which
        // is 1 min 35 s; after 150 ms of idling the label reads 01:35 and the bar is at or past
        // that point.
        shadowOf(a.progress).getOnSeekBarChangeListener().onProgressChanged(a.progress, 95000, true);
        idle(150);
        assertEquals("01:35", text(a.txt_position));
        assertTrue(a.progress.getProgress() >= 95000);
        // A second tap pauses, and the icon returns to play.
        a.img_play.performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(a.img_play));

        a.img_voice.performClick();
        // The volume dialog's bar spans the music stream's full range, and moving it sets that
        // stream's volume directly, here to 3.
        SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Comments open CommentActivity with the post id under "id".
        a.img_comment.performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("101", comments.getStringExtra("id"));
    }

    @Test
    public void anAlbumFoundBySearchPlaysItsFirstTrackAndStepsThroughTheOthers() throws Exception {
        // A search result for album 301 opens the player, which lists the album's three tracks
        // under "Tracks" instead of related posts.
        Intent it = clickRow(new MusicGridAdapter(themed(), List.of(new ModelMusic("301", "First", "Ava", G.BASE_URL + "/img/p301.png"))), 0);
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
        assertTrue(Host.waitFor(() -> prepared(a.progress)));
        assertEquals("Tracks", text(a.txt_featured));
        assertEquals(3, a.rec_featured.getAdapter().getItemCount());
        assertEquals(media("301_1_320.mp3"), shadowOf(a.mediaPlayer).getDataSource());
        // The shown name stays "Ava - First" while the source steps through the album's track
        // files.
        step(a, a.img_next, "Ava - First", "301_2");
        step(a, a.img_previous, "Ava - First", "301_1");
        step(a, a.img_previous, "Ava - First", "301_3"); // before the first: the last
        // Moving between tracks does not change the track list, which stays at three.
        assertEquals(3, a.modelFeatured.size());
    }

    @Test
    public void aFailedLoadHidesTheSpinner() throws Exception {
        PlayerActivity a = openPlayer();
        // addException makes the shadow player throw this IOException when 102's source is set.
        ShadowMediaPlayer.addException(media("102_320.mp3"), new IOException("unreachable"));
        a.img_next.performClick(); // the source fails to prepare: the controls come back
        assertTrue(Host.waitFor(() -> a.progressbar.getVisibility() == View.GONE && a.img_play.getVisibility() == View.VISIBLE));

        // Built from a row for post 999.
        PlayerActivity b = Robolectric.buildActivity(PlayerActivity.class, clickRow(new MusicGridAdapter(themed(),
                List.of(new ModelMusic("999", "Gone", "Nobody", G.BASE_URL + "/img/p999.png"))), 0)).setup().get();
        assertTrue(Host.waitFor(() -> b.progressbar.getVisibility() == View.GONE)); // the server knows no such post
        // The same error toast is shown for an unknown post here and for a missing track below.
        assertEquals("با خطا مواجه شدید دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());

        // reset clears the recorded toasts, so the next check sees only the toast from c.
        ShadowToast.reset();
        // The intent is written by hand: album 301 with type "featured" and type_album "track_9".
        PlayerActivity c = Robolectric.buildActivity(PlayerActivity.class, new Intent(app(), PlayerActivity.class)
                .putExtra("type_id", "301").putExtra("type", "featured").putExtra("type_album", "track_9")).setup().get();
        assertTrue(Host.waitFor(() -> c.progressbar.getVisibility() == View.GONE)); // no such track: nothing to play
        assertEquals("با خطا مواجه شدید دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingReleasesThePlayer() throws Exception {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, clickRow(new MusicGridAdapter(themed(),
                List.of(new ModelMusic("101", "Rain 7", "Ava", G.BASE_URL + "/img/p101.png"))), 0)).setup();
        PlayerActivity a = c.get();
        assertTrue(Host.waitFor(() -> prepared(a.progress)));
        a.img_play.performClick();
        // The lifecycle is driven to destroy while playing; END is the shadow state after the
        // player has been released.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
        assertFalse(a.durationHandler.hasCallbacks(a.updateSeekBarTime)); // the position updater is gone
    }

    @Test
    public void repeatIsStoredAndSurvivesARestart() throws Exception {
        PlayerActivity a = openPlayer();
        // Repeat turns looping on in the media player and stores "repeat" as true in the default
        // preferences.
        assertFalse(a.mediaPlayer.isLooping());
        a.img_repeat.performClick();
        assertTrue(a.mediaPlayer.isLooping());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(G.context).getBoolean("repeat", false));

        // A newly opened player reads the stored value: it loops from the start and tints the
        // repeat icon teal_200.
        PlayerActivity b = openPlayer();
        assertTrue(b.mediaPlayer.isLooping());
        assertEquals(ContextCompat.getColor(b, R.color.teal_200), b.img_repeat.getImageTintList().getDefaultColor());
        b.img_repeat.performClick();
        assertFalse(b.mediaPlayer.isLooping());
        // Reading with a default of true proves a false value was actually written, not just left
        // absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(G.context).getBoolean("repeat", true));
    }

    @Test
    public void nextAndPreviousWrapAroundTheRelatedList() throws Exception {
        PlayerActivity a = openPlayer(); // related: 102 (first) .. 107 (last)
        step(a, a.img_next, "Milo - Blue", "102");       // from the opened post: the first
        step(a, a.img_previous, "Reza - Wave 9", "107"); // before the first: the last
        step(a, a.img_next, "Milo - Blue", "102");       // after the last: the first
        // Wrapping around leaves the six related posts unchanged.
        assertEquals(6, a.modelFeatured.size());
    }

    /** Presses a button and waits until the post named plays on its own. */
    static void step(PlayerActivity a, View button, String name, String pid) throws Exception {
        // The click comes before the wait, so a name change together with isPlaying shows the new
        // post started without a play tap; pid "102" is checked against 102_320.mp3.
        button.performClick();
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying() && text(a.txt_name).equals(name)));
        assertEquals(media(pid + "_320.mp3"), shadowOf(a.mediaPlayer).getDataSource());
    }

    @Test
    public void aQualityRowSwitchesTheSource() throws Exception {
        PlayerActivity a = openPlayer();
        // The quality dialog lists two rows; tapping row 1 closes it and replays with the 128
        // file, showing the pause icon.
        a.img_quality.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rows = d.findViewById(R.id.recycler_view1);
        assertEquals(2, rows.getAdapter().getItemCount());
        tap(rows, 1);
        assertFalse(d.isShowing());
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying() && icon(a.img_play) == R.drawable.pause));
        assertEquals(media("101_128.mp3"), shadowOf(a.mediaPlayer).getDataSource());
    }

    @Test
    public void offlineOpenWarnsCloseLeavesRetryLoads() throws Exception {
        // Opening while offline shows the network warning, and Close finishes the activity.
        setOnline(false);
        PlayerActivity a = startPlayer();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("لطفا اتصال شبکه خود را بررسی کنید!", text(d.findViewById(R.id.content)));
        d.findViewById(R.id.bt_close).performClick();
        assertTrue(a.isFinishing());

        // Retry after going online dismisses the dialog and loads the post, seen when the like
        // count reaches 14.
        PlayerActivity b = startPlayer();
        Dialog d2 = ShadowDialog.getLatestDialog();
        setOnline(true);
        d2.findViewById(R.id.bt_retry).performClick();
        assertFalse(d2.isShowing());
        assertTrue(Host.waitFor(() -> text(b.txt_like_number).equals("14")));
    }

    @Test
    public void likeOfflineWarnsRetrySendsItAndALaterLoadCountsIt() throws Exception {
        PlayerActivity a = openPlayer();
        // A like while offline shows the warning; Retry once online sends it, and the heart icon
        // changes to the filled favorite drawable.
        setOnline(false);
        a.img_like.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        setOnline(true);
        d.findViewById(R.id.bt_retry).performClick();
        assertTrue(Host.waitFor(() -> icon(a.img_like) == R.drawable.ic_round_favorite_24));
        // A fresh player shows 15, one more than the 14 loaded before the like.
        assertEquals("15", text(openPlayer().txt_like_number));
    }

    @Test
    public void downloadAsksForAccessThenEnqueuesOrSaysAlreadyDownloaded() throws Exception {
        // allFilesAccess(false) makes the app lack all-files access before any download is tried.
        allFilesAccess(false);
        PlayerActivity a = openPlayer();
        a.img_download.performClick();
        Dialog links = ShadowDialog.getLatestDialog();
        assertEquals("انتخاب کیفیت", text(links.findViewById(R.id.content)));
        RecyclerView rows = links.findViewById(R.id.recycler_view1);
        tap(rows, 1); // no all-files access yet: its settings screen opens
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        // The request uses the manage-all-files settings action with request code 1.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
        // A cancelled result only shows a toast; no download is enqueued, as the count of one
        // after the grant below shows.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("دسترسی را فعال نکردید!", ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        allFilesAccess(true);
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null); // granted: the row tapped
        assertEquals(1, dm.getRequestCount());
        // The file is saved in an AdmixMusic folder under the public Downloads directory, under
        // the same name as the file in the link.
        ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(0));
        assertEquals(G.BASE_URL + "/media/101_128.mp3", r.getUri().toString());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AdmixMusic");
        assertEquals(new File(dir, "101_128.mp3"), new File(r.getDestination().getPath()));

        tap(rows, 1); // with access: the tapped row's link
        // With access already granted the tap enqueues at once without asking again.
        assertEquals(2, dm.getRequestCount());
        assertEquals(G.BASE_URL + "/media/101_128.mp3", shadowOf(dm.getRequest(1)).getUri().toString());

        dir.mkdirs(); // as the finished download leaves it
        assertTrue(new File(dir, "101_128.mp3").createNewFile());
        // Once the file exists in that folder, the tap shows a toast instead of enqueuing, so the
        // count stays at two.
        tap(rows, 1);
        assertEquals("قبلا دانلود کرده اید", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dm.getRequestCount());
    }
}
