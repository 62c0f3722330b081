/*
 * Drives ContactActivity and SearchActivity under Robolectric, each built from a plain Intent, and
 * checks what their taps launch. Every test runs between Host.start and Host.stop. The contact
 * test registers link-opening activities and installs packages through the shadow package manager,
 * so the same icon is tapped before and after an app exists; each launch is read with
 * getNextStartedActivity. The search tests type into edt_search, fire the editor's search action,
 * then poll Host.waitFor until the recycler rows are laid out and the progress dialog pd is
 * hidden.
 */
package mirivel.admixmusic.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.inputmethod.EditorInfo;

import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.Host;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The contact and search screens, started as home starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactAndSearchTest {

    /**
     * The application the activities are built against; its shadow records the activities they
     * start.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Paired with Host.stop in tearDown, so every test begins and ends with the same Host
        // state.
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /** An app that opens http(s) links, as a browser or the Instagram app does. */
    static void addViewer(ShadowPackageManager pm, String pkg) {
        // The component name is the package plus ".Main"; the checks below only ever compare the
        // package of the launched intent.
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent lets addViewer be called again for a package already registered
        // without adding a duplicate.
        pm.addActivityIfNotPresent(cn);
        // ACTION_VIEW with CATEGORY_DEFAULT and both http and https schemes, so an implicit VIEW
        // intent for either form of the profile URL resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void contactHandsEachIconToItsApp() throws Exception {
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class, new Intent(app, ContactActivity.class)).setup().get();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With checkActivities on, startActivity fails for an intent no registered activity can
        // handle, which is why a browser is registered before the first Instagram tap.
        shadowOf(app).checkActivities(true);
        addViewer(pm, "com.android.browser");
        // With only a browser able to open links, the tap sends a plain VIEW of the web profile
        // with no package set.
        a.img_instagram.performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertNull(web.getPackage());
        assertEquals("http://instagram.com/example_music", web.getDataString());
        // Once the Instagram package also resolves links, the same tap targets it by package and
        // switches to the /_u/ form of the profile URL.
        addViewer(pm, "com.instagram.android");
        a.img_instagram.performClick();
        Intent insta = shadowOf(app).getNextStartedActivity();
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("http://instagram.com/_u/example_music", insta.getDataString());
        // Turned off again so the remaining intents need no resolvers; from here Telegram's
        // behaviour depends only on whether its package is installed.
        shadowOf(app).checkActivities(false);

        // Before org.telegram.messenger is installed, the tap starts nothing and only shows the
        // not-installed toast.
        a.img_telegram.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("تلگرام بر روی دستگاه شما نصب نیست", ShadowToast.getTextOfLatestToast());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // installPackage makes the package manager report Telegram as present, after which the
        // same icon opens the telegram.me link.
        pm.installPackage(telegram);
        a.img_telegram.performClick();
        Intent tg = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tg.getAction());
        assertEquals("https://telegram.me/example_music", tg.getDataString());

        // Email goes through an ACTION_CHOOSER; the SEND intent it wraps under EXTRA_INTENT
        // carries the address as a one-element EXTRA_EMAIL array.
        a.img_email.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@music.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Calling opens the dialer with a tel: URI, so the user still confirms the call.
        a.img_call.performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09000000000", dial.getDataString());

        // Back finishes the contact screen instead of starting another activity.
        a.img_back.performClick();
        assertTrue(a.isFinishing());
    }

    static void search(SearchActivity a, String query) {
        // The text is set first so the search action reads it; only IME_ACTION_SEARCH from the
        // keyboard runs a search, as the first search test shows with DONE.
        a.edt_search.setText(query);
        a.edt_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsTheMatchesAndATapOpensThePlayer() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        // The DONE action must not search: pd is still null afterward, which shows the progress
        // dialog is only created once a search starts.
        a.edt_search.setText("ava");
        a.edt_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull("only the search action searches", a.pd);
        search(a, "ava");
        // Three matches for "ava" in the order 101, 201, 301; waitFor's result is asserted, so a
        // timeout fails the test instead of passing silently.
        assertTrue(Host.waitFor(() -> a.rec.getChildCount() == 3 && !a.pd.isShowing()));
        assertEquals("101", a.modelMusic.get(0).getId());
        assertEquals("201", a.modelMusic.get(1).getId());
        assertEquals("301", a.modelMusic.get(2).getId());
        // texts ends each TextView with "|", so matching the converted title plus "|" requires the
        // whole text of one view, not a prefix of a longer title.
        assertTrue(ListActivityTest.texts(a.rec.getChildAt(0)).contains(MusicGridAdapter.enToFa("Rain 7") + "|"));

        // Tapping the row's cs_parent opens PlayerActivity with the post id as type_id plus song
        // and artist extras.
        a.rec.getChildAt(0).findViewById(R.id.cs_parent).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("type_id"));
        assertEquals("Rain 7", next.getStringExtra("song"));
        assertEquals("Ava", next.getStringExtra("artist"));

        // a new query replaces the matches; the words go encoded
        search(a, "road 66");
        // The same rec and modelMusic are reused, so exactly one row and 103 first show the
        // earlier three matches were replaced, not appended to.
        assertTrue(Host.waitFor(() -> a.rec.getChildCount() == 1 && !a.pd.isShowing()));
        assertEquals("103", a.modelMusic.get(0).getId());
        a.img_back.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchOfflineWarnsRetriesTheQueryAndCancelStays() throws Exception {
        // Going offline before the activity is built makes the first search find no connection and
        // show the warning dialog.
        Players.setOnline(false);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        search(a, "milo");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Close only dismisses the warning here; the search screen stays open, unlike the list
        // screen whose Close finishes it.
        warning.findViewById(R.id.bt_close).performClick();
        assertFalse(warning.isShowing());
        assertFalse(a.isFinishing());

        // A second offline search brings a new warning; going online before Retry lets it repeat
        // the same "milo" query, which yields three matches starting with 102.
        search(a, "milo");
        Players.setOnline(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_retry).performClick();
        assertTrue(Host.waitFor(() -> a.modelMusic.size() == 3 && !a.pd.isShowing()));
        assertEquals("102", a.modelMusic.get(0).getId());
    }
}
