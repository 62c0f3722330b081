/*
 * Checks the media notification that PlayerActivity and AlbumPlayerActivity post, and that its
 * actions reach the player. setUp gets a MusicService controller from Players.service and the
 * shadow NotificationManager. press sends an action's PendingIntent, takes the newest started
 * service intent and hands it to that controller with startCommand, because Robolectric only
 * records a started service and does not run it. posted waits until the single notification shows
 * the expected icon on its middle action before returning it.
 */
package mirivel.admixmusic.Activity;

import static mirivel.admixmusic.Activity.Players.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import mirivel.admixmusic.Adapter.AlbumFeaturedAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelAlbumFeatured;
import mirivel.admixmusic.R;
import mirivel.admixmusic.Service.MusicService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The player's media notification, its actions through NotificationReceiver and MusicService back to the bound player. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Controller for the MusicService that press delivers intents to, created fresh in setUp.
     */
    ServiceController<MusicService> service;
    /**
     * Shadow of the system NotificationManager, read by posted.
     */
    ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.start();
        service = service();
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void itsButtonsDriveTheBoundPlayer() throws Exception {
        PlayerActivity a = openPlayer();
        a.img_play.performClick();
        // Playing posts the notification with a pause icon in the middle; its title is artist and
        // song joined by a dash with no spaces.
        Notification n = posted(R.drawable.ic_round_pause_24);
        assertEquals("CHANNEL_1", n.getChannelId());
        assertEquals("Ava-Rain 7", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Actions are indexed 0 Prev, 1 Play, 2 Next, and the press calls below use those indexes.
        assertEquals("Prev", n.actions[0].title);
        assertEquals("Play", n.actions[1].title);
        assertEquals("Next", n.actions[2].title);

        press(n, 1, "PLAY"); // pauses, as the on-screen button does
        assertFalse(a.mediaPlayer.isPlaying());
        // The on-screen button changes to play, and the notification is reposted with the play
        // icon; n is refreshed so later presses send the current actions.
        assertEquals(R.drawable.play, icon(a.img_play));
        n = posted(R.drawable.ic_round_play_arrow_24);

        press(n, 2, "NEXT"); // the first related post
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying() && text(a.txt_name).equals("Milo - Blue")));
        press(n, 0, "PREVIOUS"); // before the first: the last
        assertTrue(Host.waitFor(() -> a.mediaPlayer.isPlaying() && text(a.txt_name).equals("Reza - Wave 9")));
    }

    @Test
    public void itsContentOpensTheAlbumAtTheTrackPlaying() throws Exception {
        // The album player is opened from a row of an AlbumFeaturedAdapter for album 303, starting
        // at track_1.
        AlbumPlayerActivity a = Robolectric.buildActivity(AlbumPlayerActivity.class, clickRow(new AlbumFeaturedAdapter(themed(),
                List.of(new ModelAlbumFeatured("303", "Start", "Kian", G.BASE_URL + "/img/p303.png", "track_1"))), 0)).setup().get();
        assertTrue(Host.waitFor(() -> prepared(a.progress)));
        a.img_next.performClick();
        // Next moves to track 2; the notification's contentIntent holds the intent that reopens
        // the album player at that track.
        Intent open = shadowOf(posted(R.drawable.ic_round_pause_24).contentIntent).getSavedIntent();
        // A second activity built from that saved intent prepares track 2, "Road 66", not the
        // album's first track.
        AlbumPlayerActivity b = Robolectric.buildActivity(AlbumPlayerActivity.class, open).setup().get();
        assertTrue(Host.waitFor(() -> prepared(b.progress)));
        assertEquals("Kian - Road 66", text(b.txt_name));
        assertEquals(media("303_2_320.mp3"), shadowOf(b.mediaPlayer).getDataSource());
    }

    /** Waits until the notification shows icon on its middle action (the cover is fetched first). */
    Notification posted(int icon) throws Exception {
        // Waiting for exactly one notification means reposts replace the earlier one, so index 0
        // is the current notification.
        assertTrue(Host.waitFor(() -> notifications.size() == 1
                && notifications.getNotification(0).actions[1].getIcon().getResId() == icon));
        return notifications.getNotification(0);
    }

    /** Sends action i's PendingIntent and hands the service intent the receiver started to MusicService. */
    void press(Notification n, int i, String action) throws Exception {
        n.actions[i].actionIntent.send();
        // The PendingIntent reaches NotificationReceiver; idle(10) lets it run and start the
        // service before the started services are read.
        idle(10);
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        // The newest started service intent is the one this press caused, and its ACTION_NAME
        // extra must name the pressed action.
        Intent it = started.get(started.size() - 1);
        assertEquals(action, it.getStringExtra(MusicService.ACTION_NAME));
        // startCommand with flags 0 and start id 1 passes the intent to MusicService's
        // onStartCommand.
        service.withIntent(it).startCommand(0, 1);
    }
}
