/*
 * Owns one ExoPlayer for the screen's lifetime: it is built and bound to the layout's PlayerView
 * in onCreate and released in onDestroy. The full-screen tap finishes this screen after starting
 * the other one, and that finish leads to the release, so no player outlives its activity.
 */
package mirivel.admixmusic.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.R;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Full-screen video player: plays the "link" extra from "position"; the full-screen icon returns
 * to MoviePlayerActivity2 with the extras it was given and the current position.
 */
public class MoviePlayerActivity extends AppCompatActivity {

    PlayerView video_view;
    ImageView img_fullscreen;
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, since getExtras() gives null without them. A
        // missing "link" becomes "".
        String link = extras.getString("link", "");

        video_view = findViewById(R.id.player);
        player = new SimpleExoPlayer.Builder(this).build();
        video_view.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(link));
        player.prepare();
        // A missing "position" reads as 0, so playback starts at the beginning. The seek is queued
        // on the prepared player before play.
        player.seekTo(extras.getLong("position"));
        player.play();

        img_fullscreen = video_view.findViewById(R.id.exo_fullscreen_icon);
        img_fullscreen.setOnClickListener(view -> {
            Intent i = new Intent(G.context, MoviePlayerActivity2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Copying the extras carries "link" and any other keys across unchanged. Only
            // "position" is overwritten, e.g. 42000 when the user is 42 seconds in.
            Bundle b = new Bundle(extras);
            b.putLong("position", player.getCurrentPosition());
            i.putExtras(b);
            startActivity(i);
            // Finishing here runs onDestroy, which releases this player while the other screen
            // resumes from the saved position.
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this screen's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
