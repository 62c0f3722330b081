/*
 * Starts the app under Robolectric as a launcher would and records what the home screen shows. The
 * launcher activity comes from the manifest. Once it has stored a non-empty "music" preference,
 * the looper clock is moved on and MainActivity is built from the intent it started. Each home
 * section is printed as a "title | name - artist" line, then the window is drawn into
 * target/home.png once the first featured cover has loaded. Host.stop runs in finally, even when a
 * step throws.
 */
package mirivel.admixmusic.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelAlbum;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.Modal.ModelSlider;
import mirivel.admixmusic.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would: the launcher activity from the manifest, the splash, then home.
 * Prints what home shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Native graphics mode makes Canvas paint real pixels into the Bitmap, which the PNG depends
     * on.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The manifest gives only a class name, hence the load by name and the unchecked cast
            // that the method's annotation suppresses.
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("launched " + launcher.getSimpleName());
            // The result of waitFor is not checked, so the run goes on after 10 seconds either
            // way.
            Host.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(G.context).getString("music", "").isEmpty());
            // Runs main-looper tasks due within the next 4 seconds of looper time, so delayed work
            // the launcher screen posted by then has run before its started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Robolectric records started activities without launching them, so home is built by
            // hand from this intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("opened " + next.getComponent().getShortClassName());

            StringBuilder slider = new StringBuilder();
            for (ModelSlider m : home.modelSlider) slider.append(" | ").append(m.getName()).append(" - ").append(m.getArtist());
            System.out.println("slider" + slider);
            print(home.txt_featured.getText(), home.modelFeatured);
            print(home.txt_music.getText(), home.modelMusics);
            // Albums are not ModelMusic, so their line is built here instead of by print.
            StringBuilder albums = new StringBuilder();
            for (ModelAlbum m : home.modelAlbum) albums.append(" | ").append(m.getName()).append(" - ").append(m.getArtist());
            System.out.println(home.txt_albums.getText() + albums.toString());
            print(home.txt_video.getText(), home.modelVideo);
            print(home.txt_bests.getText(), home.modelBest);

            ImageView cover = home.rec_featured.getChildAt(0).findViewById(R.id.img_cover);
            // Picasso batches its answers 200 ms apart on the looper clock, so the clock is moved on.
            for (int i = 0; i < 200 && cover.getDrawable() == null; i++) {
                // At most 200 rounds of 50 ms, so up to 10 seconds of looper time; the real sleep
                // lets loading threads progress between rounds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            View root = home.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/home.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot " + out.getAbsolutePath());
        } finally {
            Host.stop();
        }
    }

    /**
     * With an empty list only the title is printed.
     */
    private static void print(CharSequence title, List<ModelMusic> items) {
        StringBuilder line = new StringBuilder(title);
        for (ModelMusic m : items) line.append(" | ").append(m.getName()).append(" - ").append(m.getArtist());
        System.out.println(line);
    }
}
