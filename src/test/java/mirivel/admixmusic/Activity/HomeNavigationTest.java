/*
 * Checks where MainActivity sends the user: its five "more" cards and search icon, the side drawer
 * toggled by the menu icon, and the bottom sheet shown by back with the drawer shut. Before home
 * is built, setUp stores SplashAndHomeTest's index under the "music" key of its preferences, so
 * home starts with that content. Launches are read one at a time from home's shadow by
 * assertOpened and compared by class name and the "type" extra. Drawer moves are animated, so each
 * is awaited with step, which advances the main looper and the drawer's scroll until the condition
 * holds.
 */
package mirivel.admixmusic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mirivel.admixmusic.Host;
import mirivel.admixmusic.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Where home's cards, icons and drawer lead, and the exit sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeNavigationTest {

    /**
     * Built fresh for every test by SplashAndHomeTest.home after the index is stored.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Written with apply before home() runs, so home is created with the index already in its
        // preferences.
        SplashAndHomeTest.prefs().edit().putString("music", SplashAndHomeTest.index()).apply();
        home = SplashAndHomeTest.home();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void moreCardsOpenTheirListsAndSearchIconOpensSearch() {
        // Cards and types are aligned by index: card_more1 opens the featured list and card_more5
        // the best list.
        int[] cards = {R.id.card_more1, R.id.card_more2, R.id.card_more3, R.id.card_more4, R.id.card_more5};
        String[] types = {"featured", "music", "album", "video", "best"};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertOpened(ListActivity.class, types[i]);
        }
        // The search icon starts SearchActivity with no "type" extra, so assertOpened expects
        // null.
        home.img_search.performClick();
        assertOpened(SearchActivity.class, null);
    }

    @Test
    public void menuIconTogglesTheScaledDrawerWhoseEntriesOpenListsAndContact() {
        // The drawer layout's first child is the main content; its scale shows how far the
        // drawer's effect has been applied.
        View content = home.drawerLayout.getChildAt(0);
        home.img_menu.performClick();
        assertTrue(step(() -> home.drawerLayout.isDrawerOpen(Gravity.START)));
        // Fully open, the content is shrunk to 0.9 of its size; once closed it returns to 1, so
        // the scale follows the drawer both ways.
        assertEquals(0.9f, content.getScaleX(), 0.001f);
        home.img_menu.performClick();
        assertTrue(step(() -> !home.drawerLayout.isDrawerOpen(Gravity.START)));
        assertEquals(1f, content.getScaleX(), 0.001f);

        home.img_menu.performClick();
        assertTrue(step(() -> home.drawerLayout.isDrawerOpen(Gravity.START)));
        // The drawer entries map to types by index in the same way as the cards; the drawer stays
        // open while they are tapped one after another.
        int[] entries = {R.id.csMusic, R.id.csAlbum, R.id.csVideo, R.id.csBest};
        String[] types = {"music", "album", "video", "best"};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertOpened(ListActivity.class, types[i]);
        }
        // The contact entry opens ContactActivity with no type and also closes the drawer.
        home.findViewById(R.id.csCall).performClick();
        assertOpened(ContactActivity.class, null);
        assertTrue(step(() -> !home.drawerLayout.isDrawerOpen(Gravity.START)));
    }

    @Test
    public void backWithTheDrawerOpenClosesIt() {
        home.img_menu.performClick();
        assertTrue(step(() -> home.drawerLayout.isDrawerOpen(Gravity.START)));
        // With the drawer open, back only closes it; getLatestDialog staying null shows no exit
        // sheet was created.
        home.onBackPressed();
        assertTrue(step(() -> !home.drawerLayout.isDrawerOpen(Gravity.START)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithTheDrawerShutShowsTheExitSheet() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // As in ContactAndSearchTest, activity checking is on and a browser is registered, so the
        // sheet's first Instagram tap can resolve.
        shadowOf(app).checkActivities(true);
        ContactAndSearchTest.addViewer(pm, "com.android.browser");

        home.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());

        // The sheet uses the channel account rather than the contact screen's, but the same rule:
        // a plain browser link first, then the Instagram package and the /_u/ link once it is
        // registered.
        sheet.findViewById(R.id.img_instagram).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("http://instagram.com/example_channel", web.getDataString());
        assertNull(web.getPackage());
        ContactAndSearchTest.addViewer(pm, "com.instagram.android");
        sheet.findViewById(R.id.img_instagram).performClick();
        Intent insta = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertEquals("http://instagram.com/_u/example_channel", insta.getDataString());
        assertEquals("com.instagram.android", insta.getPackage());

        // Checking stays on here; before Telegram is installed the tap only shows the toast and
        // starts nothing.
        sheet.findViewById(R.id.img_telegram).performClick();
        assertEquals("تلگرام بر روی دستگاه شما نصب نیست", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        pm.installPackage(telegram);
        sheet.findViewById(R.id.img_telegram).performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://telegram.me/example_channel", channel.getDataString());
    }

    private void assertOpened(Class<?> screen, String type) {
        // Each call consumes one launch from home's shadow, so a tap that started nothing leaves
        // next null and fails here; a null type means the intent must carry no "type" extra.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getStringExtra("type"));
    }

    /** Lets the drawer slide, a frame at a time, until done (5 s at most). */
    private boolean step(BooleanSupplier done) {
        // 300 frames of 16 ms is 4.8 s of simulated time; the condition is checked before each
        // frame, so one already true costs no frames.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll is called after each idle to advance the drawer's settling slide by
            // the elapsed frame.
            home.drawerLayout.computeScroll();
        }
        // The final state is returned, so a drawer still moving after the last frame fails the
        // caller's assertTrue.
        return done.getAsBoolean();
    }
}
