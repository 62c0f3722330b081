package mirivel.admixmusic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import mirivel.admixmusic.App.G;
import org.robolectric.Robolectric;
import stubs.ApiServer;

/**
 * The host's part under Robolectric: the stand-in API server, G's address pointed at it, and the
 * content providers a phone would start before the app (Robolectric starts none).
 */
public final class Host {

    public static void start() throws IOException {
        ApiServer.start(0);
        G.BASE_URL = ApiServer.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    public static void stop() {
        ApiServer.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until done (Volley and Picasso post their answers to it), 10 s at most. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
