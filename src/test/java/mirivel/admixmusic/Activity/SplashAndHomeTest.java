/*
 * Exercises the launcher splash, the home screen and its pull-to-refresh under Robolectric against
 * a local HTTP host, checking what lands under "music" in default shared preferences and what the
 * six home lists show. Host runs around every test; tests needing a different answer start their
 * own server with serve, which repoints G.BASE_URL, and tearDown stops that server as well.
 * index() reads whatever G.BASE_URL currently answers for INDEX, so call it before serve to get
 * the host's body. home() builds MainActivity and drains the main looper so shown() can read
 * laid-out rows.
 */
package mirivel.admixmusic.Activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The splash, the home screen and its refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp")
public class SplashAndHomeTest {

    /**
     * Appended to G.BASE_URL by index(); the splash test requires the stored "music" value to
     * equal this request's body exactly.
     */
    static final String INDEX = "/wp-admin/admin-ajax.php?action=cma&type=music&task=index";
    /**
     * Set only by serve, so it stays null in tests that use Host alone, which is why tearDown
     * checks it.
     */
    private HttpServer served;
    /**
     * Counts requests reaching served; JUnit builds a new instance for each test, so counting
     * starts at zero. The refresh test expects exactly 1, showing that creating home made no
     * request and only the pull did.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // firebase-messaging keeps its topic queue store in a JVM-wide static (a weak reference),
        // so an earlier test's store would take this test's subscription: drop it before Firebase
        // starts (its messaging component is eager).
        Field store = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        // getDeclaredField does not bypass access checks, so the field is opened before it is
        // written.
        store.setAccessible(true);
        // The field is static, so the receiver is null; clearing it has to precede Host.start and
        // any activity build.
        store.set(null, null);
        Host.start();
    }

    @After
    public void tearDown() {
        // Stops with no grace period; served exists only when serve ran.
        if (served != null) served.stop(0);
        Host.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashAppliesFontStoresIndexAndOpensHomeAfterFourSeconds() throws Exception {
        // Resolving the launch intent from the package manager, rather than building
        // ActivitySplash directly, makes the cast below fail unless the splash is the manifest's
        // launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity started = Robolectric.buildActivity((Class<? extends Activity>)
                Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        ActivitySplash splash = (ActivitySplash) started;
        // Both labels must carry the vazir asset font in bold.
        for (TextView t : new TextView[]{splash.txtmobaz, splash.txtversion}) {
            assertEquals("fonts/vazir.ttf", shadowOf(t.getTypeface()).getFontDescription().getFamilyName());
            assertEquals(Typeface.BOLD, t.getTypeface().getStyle());
        }
        // The fetch finishes off the main thread, so poll until the preference is non-empty, then
        // require it to match the host's answer byte for byte.
        assertTrue(Host.waitFor(() -> !prefs().getString("music", "").isEmpty()));
        assertEquals(index(), prefs().getString("music", ""));

        // At 3900 ms nothing has started; 100 ms more reaches 4000 ms, when MainActivity starts
        // and the splash finishes, pinning the delay to four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensHomeKeepingTheOldIndexWhenTheFetchFails() throws Exception {
        prefs().edit().putString("music", "old").apply();
        // Port 1 on loopback makes the fetch fail; the seeded "old" value must survive and home
        // must still open after four seconds.
        G.BASE_URL = "http://127.0.0.1:1";
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("old", prefs().getString("music", ""));
    }

    @Test
    public void homeShowsTheSixStoredSectionsWithPersianDigitsAndSubscribesToTheTopic() throws Exception {
        // Home renders from the stored index: slider 4, featured 6, music 10, albums 10, video 10,
        // bests 6.
        prefs().edit().putString("music", index()).apply();
        MainActivity home = home();
        assertTrue(FirebaseApp.getApps(G.context).size() > 0);
        assertEquals(4, home.sliderAdapter.getItemCount());
        assertEquals(6, home.featuredAdapter.getItemCount());
        assertEquals(10, home.musicGridAdapter.getItemCount());
        assertEquals(10, home.albumAdapter.getItemCount());
        assertEquals(10, home.videoAdapter.getItemCount());
        assertEquals(6, home.bestGridAdapter.getItemCount());
        // shown joins a row's texts with "|", artist then title, with the title's digit in the
        // Persian form the test name calls for; albums row 2 and bests row 1 check positions past
        // the first.
        assertEquals("Ava|Rain \u06f7", shown(home.rec_slider, 0));
        assertEquals("Ava|Rain \u06f7", shown(home.rec_featured, 0));
        assertEquals("Ava|Rain \u06f7", shown(home.rec_music, 0));
        assertEquals("Kian|Route \u06f6\u06f6", shown(home.rec_albums, 2));
        assertEquals("Ava|Live \u06f1", shown(home.rec_video, 0));
        assertEquals("Kian|Road \u06f6\u06f6", shown(home.rec_bests, 1));
        // The real firebase-messaging client queues the subscription in its own preferences.
        assertTrue(Host.waitFor(() -> G.context.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!Admixmusic")));
    }

    @Test
    public void swipeRefreshFetchesStoresAndRerendersAndCreateDoesNotFetch() throws Exception {
        // Stores only the musics entry at index 4 while the server answers with the full index, so
        // "Omid|Night" at create proves home renders from preferences rather than fetching.
        String fresh = index();
        JSONObject one = new JSONObject(fresh);
        one.put("musics", new JSONArray().put(one.getJSONArray("musics").get(4)));
        prefs().edit().putString("music", one.toString()).apply();
        serve(fresh);
        MainActivity home = home();
        assertEquals("Omid|Night \u06f2", shown(home.rec_music, 0));

        // After the pull, wait for ten musics, then idle the main looper so the posted re-render
        // runs before rows are read and the spinner is checked.
        ListActivityTest.pull(home.swipeRefreshLayout);
        assertTrue(Host.waitFor(() -> home.modelMusics.size() == 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fresh, prefs().getString("music", ""));
        assertEquals("Ava|Rain \u06f7", shown(home.rec_music, 0));
        assertFalse(home.swipeRefreshLayout.isRefreshing());
        assertEquals(1, hits.get());
    }

    @Test
    public void offlineRefreshWarnsAndRetryRerunsTheRequest() throws Exception {
        // "{}" lets home create with empty sections before going offline.
        prefs().edit().putString("music", "{}").apply();
        MainActivity home = home();
        Players.setOnline(false);

        // An offline pull shows the warning and stops the spinner; bt_close dismisses it without
        // creating another dialog, so the latest dialog stays the same object.
        ListActivityTest.pull(home.swipeRefreshLayout);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(home.swipeRefreshLayout.isRefreshing());
        assertEquals("لطفا اتصال شبکه خود را بررسی کنید!", ((TextView) warning.findViewById(R.id.content)).getText().toString());
        warning.findViewById(R.id.bt_close).performClick();
        assertFalse(warning.isShowing());
        assertSame(warning, ShadowDialog.getLatestDialog());

        // Each offline pull builds a new dialog; going online before bt_retry lets the retried
        // request fetch and store the host's index.
        ListActivityTest.pull(home.swipeRefreshLayout);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(warning, again);
        Players.setOnline(true);
        again.findViewById(R.id.bt_retry).performClick();
        assertFalse(again.isShowing());
        assertTrue(Host.waitFor(() -> home.modelMusics.size() == 10));
        assertEquals(index(), prefs().getString("music", ""));
    }

    @Test
    public void indexMissingASectionShowsTheEarlierSectionsAndStopsTheSpinner() throws Exception {
        String full = index();
        prefs().edit().putString("music", full).apply();
        JSONObject noAlbum = new JSONObject(full);
        // The served answer lacks "album"; after the refresh, slider, featured and musics are
        // filled while album, video and best must be empty even though the stored full index
        // filled them at create.
        noAlbum.remove("album");
        serve(noAlbum.toString());
        MainActivity home = home();
        AtomicInteger changes = new AtomicInteger();
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        };
        // One observer shared by all six adapters, so changes sums their notifications; six are
        // expected.
        for (RecyclerView rv : new RecyclerView[]{home.rec_slider, home.rec_featured, home.rec_music,
                home.rec_albums, home.rec_video, home.rec_bests}) {
            rv.getAdapter().registerAdapterDataObserver(counter);
        }

        ListActivityTest.pull(home.swipeRefreshLayout);
        // The answer is stored even with a section missing, and the spinner must still stop.
        assertTrue(Host.waitFor(() -> prefs().getString("music", "").equals(noAlbum.toString())));
        assertEquals(4, home.modelSlider.size());
        assertEquals(6, home.modelFeatured.size());
        assertEquals(10, home.modelMusics.size());
        assertEquals(0, home.modelAlbum.size());
        assertEquals(0, home.modelVideo.size());
        assertEquals(0, home.modelBest.size());
        assertEquals(6, changes.get());
        assertFalse(home.swipeRefreshLayout.isRefreshing());
    }

    static SharedPreferences prefs() {
        // The same store the splash writes and home reads under "music".
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    /** The stand-in server's index answer, as the splash stores it. */
    static String index() throws Exception {
        // Reads from the test thread; G.BASE_URL is read at call time.
        try (InputStream in = new URL(G.BASE_URL + INDEX).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** Opens home the way the splash does, laid out. */
    static MainActivity home() {
        // An explicit intent as the splash sends; idling after setup lets the lists lay out.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(G.context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Answers every request with body, counting them, and points the app at it. */
    private void serve(String body) throws Exception {
        // Port 0 lets the system choose a free port, read back when G.BASE_URL is set.
        served = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        served.createContext("/", ex -> {
            hits.incrementAndGet();
            // The declared length is the UTF-8 byte count, which differs from the character count
            // for non-ASCII bodies.
            byte[] b = body.getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        served.start();
        G.BASE_URL = "http://127.0.0.1:" + served.getAddress().getPort();
    }

    /** The texts a laid-out row shows, in layout order. */
    static String shown(RecyclerView rv, int position) {
        StringBuilder b = new StringBuilder();
        collect(rv.getLayoutManager().findViewByPosition(position), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A separator goes only between texts; recursion visits children in index order, so texts
        // come in layout order.
        if (v instanceof TextView) b.append(b.length() > 0 ? "|" : "").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
