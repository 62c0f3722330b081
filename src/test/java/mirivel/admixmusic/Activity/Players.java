package mirivel.admixmusic.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;
import mirivel.admixmusic.Service.MusicService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** What the player tests share: the bound MusicService, rows clicked as the callers' adapters are, taps on dialog lists. */
final class Players {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app themed as its activities are, as the callers hand it to their adapters. */
    static Context themed() {
        return new ContextThemeWrapper(app(), R.style.AppTheme);
    }

    /** Length of every media source (3:35). */
    static final int LENGTH = 215000;

    /** Registers MusicService's binder for the players' bindService; every media source prepares as LENGTH long. */
    static ServiceController<MusicService> service() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        ServiceController<MusicService> sc = Robolectric.buildService(MusicService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), sc.get().onBind(null));
        return sc;
    }

    /** Binds row pos of an adapter and clicks it; returns the activity intent it started. */
    @SuppressWarnings("unchecked")
    static Intent clickRow(RecyclerView.Adapter adapter, int pos) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, pos);
        holder.itemView.findViewById(R.id.cs_parent).performClick();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** PlayerActivity for post 101 as a home-screen music card starts it. */
    static PlayerActivity startPlayer() {
        Intent it = clickRow(new MusicGridAdapter(themed(), List.of(new ModelMusic("101", "Rain 7", "Ava", G.BASE_URL + "/img/p101.png"))), 0);
        return Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
    }

    /** startPlayer, then waits until the first link is prepared. */
    static PlayerActivity openPlayer() throws InterruptedException {
        PlayerActivity a = startPlayer();
        assertTrue(Host.waitFor(() -> prepared(a.progress)));
        return a;
    }

    /** The players' prepared listener (run on their loading thread) sets the seek bar's range last. */
    static boolean prepared(SeekBar progress) {
        return progress.getMax() == LENGTH;
    }

    /** A finger tap on row pos of a shown list (RecyclerTouchListener reads touches, not clicks), apart from any earlier tap. */
    static void tap(RecyclerView rv, int pos) {
        idle(500); // past the double-tap timeout
        View row = rv.getLayoutManager().findViewByPosition(pos);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void setOnline(boolean on) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** All-files access as its settings screen sets it (Environment.isExternalStorageManager reads an external dir and an app op). */
    static void allFilesAccess(boolean granted) {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode("android:manage_external_storage",
                app().getApplicationInfo().uid, app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static DataSource media(String name) {
        return DataSource.toDataSource(G.BASE_URL + "/media/" + name);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
