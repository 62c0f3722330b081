/*
 * Streams one album track at a time, moves between the album's tracks, and offers likes, comments,
 * volume, quality choice and downloads. check(id) asks the server for the album, rebuilds the
 * track list and the link rows for the track whose type equals type_album, and then a worker
 * thread prepares the shared MediaPlayer while holding a lock on the activity. nextClicked and
 * prevClicked choose a neighbouring entry of modelFeatured, set autoplay and call check again. A
 * bound MusicService gets this activity as its callback, and showNotification posts a media
 * notification whose buttons broadcast to NotificationReceiver. Downloads go through
 * DownloadManager once storage access is confirmed or granted, and a polling thread mirrors their
 * progress into a dialog.
 */
package mirivel.admixmusic.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.Adapter.AlbumFeaturedAdapter;
import mirivel.admixmusic.Adapter.LinkAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelAlbumFeatured;
import mirivel.admixmusic.Modal.ModelLinks;
import mirivel.admixmusic.R;
import mirivel.admixmusic.Service.MusicService;
import mirivel.admixmusic.Service.NotificationReceiver;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionPlaying, so the same three methods, nextClicked, prevClicked and playClicked,
 * serve both the on-screen buttons and the callback handed to MusicService.setCallBack. As a
 * ServiceConnection it receives the binder itself, and as an OnClickListener it handles the plain
 * image buttons in onClick.
 */
public class AlbumPlayerActivity extends AppCompatActivity implements View.OnClickListener, ServiceConnection, ActionPlaying {
    ImageView img_cover, img_close, img_previous, img_back, img_repeat, img_play, img_next, img_voice, img_like, img_comment, img_download, img_quality;
    CardView card_cover3, card_cover2;
    ProgressBar progressbar;
    TextView txt_name, txt_duration, txt_position, txt_like_number, txt_play_number, txt_view_number, txt_featured;
    SeekBar progress;
    /**
     * Holds one entry per element of the reply's links array, in reply order. The track list
     * adapter and the next and previous steps both read it.
     */
    List<ModelAlbumFeatured> modelFeatured = new ArrayList<>();
    /**
     * Holds two rows for each link entry whose type equals type_album, the 320 row first and then
     * the 128 row. The download and quality dialogs both list it, and url_music starts as its
     * first row.
     */
    List<ModelLinks> modelLinks = new ArrayList<>();
    RecyclerView rec_featured;
    /**
     * Created once with the activity and reused for every track through reset; only onDestroy
     * releases it. It is built on the main thread, so its prepared listener runs there.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Created on the main thread with the activity, so the seek bar updater posted from a load
     * thread still runs on the main thread.
     */
    Handler durationHandler = new Handler();
    /**
     * Rebuilt by each successful reply in check. It reposts itself every 100 ms while the player
     * is playing, and the chain stops when it is not.
     */
    Runnable updateSeekBarTime;
    /**
     * Writes the repeat flag back to the same default preferences that onCreate reads it from.
     */
    SharedPreferences.Editor editor;
    /**
     * type_album selects which tracks in the response supply the links. It stays track_1 when no
     * extras are passed, and next and previous move it to their track.
     */
    String song = "", artist = "", cover = "", type_album = "track_1", startId = "", filename = "";
    static BroadcastReceiver receiver;
    /**
     * Assigned in onCreate. downloadFiles enqueues requests on it, and its polling thread queries
     * it.
     */
    static DownloadManager dm;
    /**
     * The stream now loaded: after check it is the 320 link of the first matching track, and after
     * a quality pick it is the tapped row's link.
     */
    String url_music = "";
    // The link row tapped before storage access was asked for; the result handlers download it.
    String url_download = "";
    String id = "";
    SharedPreferences preferences;
    /**
     * dialog serves both offline retry cases. downloadDialog is dismissed by the download poll,
     * and qualityDialog is dismissed by its own row tap.
     */
    private AlertDialog dialog, downloadDialog, linksDialog, qualityDialog;
    /**
     * Views of the current download dialog. The polling thread writes them through runOnUiThread,
     * and each AlertDialogResources call replaces them.
     */
    ProgressBar downloadProgress;
    TextView number, value;
    /**
     * The id DownloadManager gave the last enqueued request; the polling queries filter by it.
     */
    long refid;
    AlbumFeaturedAdapter featuredAdapter;
    /**
     * Loaded from preferences in onCreate and applied as looping on every load, so the setting
     * carries across tracks and across new screens.
     */
    boolean repeat = false;
    // Set by next and previous, whose loads start at once. All tracks keep startId, so the id
    // alone can't tell their loads from the first one.
    boolean autoplay = false;
    /**
     * Only its session token is used, to attach the notification's MediaStyle. onDestroy releases
     * it.
     */
    MediaSessionCompat mediaSession;
    /**
     * Null until the binding connects, and null again after a disconnect. onResume checks it
     * before handing over the callback.
     */
    MusicService musicService = null;
    private View bottom_sheet;
    /**
     * Behavior of the bottom sheet in the activity layout. showBottomSheetDialog collapses it
     * before it opens the separate volume dialog.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Non-null only while the volume dialog is open, because its dismiss listener clears it.
     */
    private BottomSheetDialog mBottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_player);

        // With no extras, id and startId stay empty and type_album stays track_1. When extras
        // exist, each key read here replaces its default, and getString gives null for a key that
        // is missing.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            id = extras.getString("type_id");
            song = extras.getString("song");
            artist = extras.getString("artist");
            cover = extras.getString("cover");
            type_album = extras.getString("type");
            // startId keeps the id the screen was opened with. id changes as the user moves to
            // the next or previous track, and comparing it with startId decides list clearing and
            // autostart.
            startId = id;

        }


        img_cover = findViewById(R.id.img_cover);
        img_close = findViewById(R.id.img_close);
        img_back = findViewById(R.id.img_back);
        img_play = findViewById(R.id.img_play);
        img_repeat = findViewById(R.id.img_repeat);
        img_previous = findViewById(R.id.img_previous);
        img_next = findViewById(R.id.img_next);
        img_voice = findViewById(R.id.img_voice);
        img_like = findViewById(R.id.img_like);
        img_comment = findViewById(R.id.img_comment);
        img_download = findViewById(R.id.img_download);
        img_quality = findViewById(R.id.img_quality);
        card_cover3 = findViewById(R.id.card_cover3);
        card_cover2 = findViewById(R.id.card_cover2);
        rec_featured = findViewById(R.id.rec_featured);
        progressbar = findViewById(R.id.progressbar);

        progress = findViewById(R.id.progress);
        txt_name = findViewById(R.id.txt_name);
        txt_duration = findViewById(R.id.txt_duration);
        txt_position = findViewById(R.id.txt_position);
        txt_like_number = findViewById(R.id.txt_like_number);
        txt_play_number = findViewById(R.id.txt_play_number);
        txt_view_number = findViewById(R.id.txt_view_number);
        txt_featured = findViewById(R.id.txt_featured);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        txt_name.setTypeface(G.font, Typeface.BOLD);
        txt_duration.setTypeface(G.font, Typeface.BOLD);
        txt_position.setTypeface(G.font, Typeface.BOLD);
        // Created before any notification can be built, since showNotification reads its session
        // token.
        mediaSession = new MediaSessionCompat(this, "Player");

        // Shows the names passed in the extras until a reply's matching track title replaces them
        // in check.
        txt_name.setText(artist + " - " + song);
        Picasso.get().load(cover).noFade().into(img_cover);

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        repeat = preferences.getBoolean("repeat", false);
        editor = preferences.edit();
        // repeat is false when it was never saved. The tint shows its state, teal when on and
        // white when off, the same two colors that onClick switches between.
        if (repeat) {
            ImageViewCompat.setImageTintList(img_repeat, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.teal_200)));
        } else {
            ImageViewCompat.setImageTintList(img_repeat, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
        // modelFeatured is handed to the adapter once, here. check refills that same list and
        // calls notifyDataSetChanged instead of creating a new adapter.
        featuredAdapter = new AlbumFeaturedAdapter(AlbumPlayerActivity.this, modelFeatured);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rec_featured.setLayoutManager(manager);
        rec_featured.setAdapter(featuredAdapter);
        rec_featured.setNestedScrollingEnabled(false);
        rec_featured.setHasFixedSize(true);
        rec_featured.setItemViewCacheSize(20);
        rec_featured.setDrawingCacheEnabled(true);
        rec_featured.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The first request goes out before the listeners below are set. Volley delivers its reply
        // on the main thread, which can't happen until onCreate returns, so the listeners are in
        // place by then.
        check(id);

        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);


        // Runs when the player reports that it is prepared: it hides the spinner, shows play, and
        // sets the seek bar's range in milliseconds so that bar values map directly to seekTo
        // positions.
        mediaPlayer.setOnPreparedListener(mp -> {

            progressbar.setVisibility(View.GONE);
            img_play.setVisibility(View.VISIBLE);


            // Splits the duration into whole minutes and leftover seconds. For example, 185000 ms
            // gives 3 minutes and 185 - 180 = 5 seconds, shown as 03:05. There is no hour field,
            // so 3725000 ms shows as 62:05.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(mp.getDuration());
            long seconds = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()));


            String second;
            // Pads single digits to two; 100 minutes or more print with three digits.
            if (seconds < 10) {
                second = "0" + seconds;
            } else {
                second = String.valueOf(seconds);
            }
            String minute;
            if (minutes < 10) {
                minute = "0" + minutes;
            } else {
                minute = String.valueOf(minutes);
            }
            txt_duration.setText(minute + ":" + second);
            progress.setMax(mp.getDuration());
        });


        // Seeks only when the user drags. The 100 ms updater also calls setProgress, and without
        // the fromUser test each of those calls would seek the player to where it already is.
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progressValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        img_close.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // Play goes through playClicked, the same synchronized method the ActionPlaying callback
        // uses, so the screen and the callback toggle one shared state.
        img_play.setOnClickListener(view -> {

            playClicked();
        });
        img_download.setOnClickListener(this);
        img_like.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_voice.setOnClickListener(this);
        img_repeat.setOnClickListener(this);
        img_previous.setOnClickListener(view -> prevClicked());
        img_next.setOnClickListener(view -> nextClicked());
        img_quality.setOnClickListener(this);


    }


    /**
     * Loads the album reply for id and prepares the stream of the track whose type equals
     * type_album. It runs on the main thread and clears modelLinks at once, so the dialogs list no
     * rows until a reply arrives. When G.Connected() returns false, it opens the retry dialog with
     * flag 1 instead.
     */
    @SuppressLint("SetTextI18n")
    public void check(final String id) {

        modelLinks.clear();
        if (G.Connected()) {
            // The track list is emptied here only by the first load. The reply rebuilds it, so
            // next and previous still find it filled while their loads run.
            if (id.equals(startId) && !autoplay)
                modelFeatured.clear();
            // The app's one request queue takes it. Caching is turned off below so likes and
            // views always come from the server. A failed request hides the spinner and says so.
            RequestQueue requestQueue = G.queue;
            // Asks for task=single with pid set to id. The reply's cover, artist and song replace
            // the fields, which later feed the notification and its reopen intent.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=single&pid=" + id, response -> {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    cover = jsonObject.getString("cover");
                    artist = jsonObject.getString("artist");
                    song = jsonObject.getString("song");
                    String comment = jsonObject.getString("comments");
                    String like = jsonObject.getString("likes");
                    String view = jsonObject.getString("views");
                    String type = jsonObject.getString("type");
                    String date = jsonObject.getString("date");

                    txt_featured.setText("Tracks");
                    JSONArray jsonArray = jsonObject.getJSONArray("links");

                    // Cleared again on the main thread just before the refill, so two replies that
                    // arrive in a row never leave duplicate entries.
                    modelFeatured.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject track = jsonArray.getJSONObject(i);
                        String title = track.getString("title");
                        String link320 = track.getString("link_320");
                        String link128 = track.getString("link_128");
                        String trackType = track.getString("type");

                        // Entries match on the exact type string. If two entries share type_album,
                        // modelLinks gets four rows, the title shows the later entry, and
                        // url_music becomes the earlier entry's 320 link.
                        if (trackType.equals(type_album)) {
                            modelLinks.add(new ModelLinks(title, link320, "320", cover, artist));
                            modelLinks.add(new ModelLinks(title, link128, "128", cover, artist));
                            txt_name.setText(artist+" - "+title);
                        }
                        // Every entry gets the id passed to check, the album's, and its own track
                        // type. nextClicked and prevClicked look entries up by both.
                        modelFeatured.add(new ModelAlbumFeatured(id, title, artist, cover, trackType));


                    }
                    featuredAdapter.notifyDataSetChanged();


                    // txt_like_number takes likes, txt_play_number takes views, and
                    // txt_view_number takes the date.
                    txt_like_number.setText(like);
                    txt_play_number.setText(view);
                    txt_view_number.setText(date);
                    // This needs at least one track of type_album in the response. With none,
                    // modelLinks is empty and get(0) throws IndexOutOfBoundsException, which the
                    // handler below takes as it takes a malformed reply.
                    url_music = modelLinks.get(0).getLink();

                    final Uri myUri = Uri.parse(url_music);

                    // prepare blocks until the stream is ready, and the Glide get below blocks on
                    // the image, so both run off the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // One load at a time: next, previous, play and the quality
                                // rows take the same lock, so none resets the player while it
                                // prepares.
                                synchronized (AlbumPlayerActivity.this) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    }
                                    // reset returns the player to idle from any state, which
                                    // setDataSource requires. Pausing first stops the sound before
                                    // that.
                                    mediaPlayer.reset();
                                    // Looping follows the repeat flag as it stands at each load,
                                    // so a toggle made during one track carries over to the next.
                                    mediaPlayer.setLooping(repeat);
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mediaPlayer.setDataSource(AlbumPlayerActivity.this, myUri);
                                    mediaPlayer.prepare();
                                    // Only loads reached through next or previous start playing on
                                    // their own. The first load, for the id the screen was opened
                                    // with (startId), only prepares the player and waits for the
                                    // play button.
                                    if (!id.equals(startId) || autoplay) {
                                        mediaPlayer.start();
                                        // The updater is posted here only for loads that start on
                                        // their own. For the first load, playClicked posts it when
                                        // play is pressed.
                                        durationHandler.postDelayed(updateSeekBarTime, 100);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                img_play.setImageResource(R.drawable.pause);
                                                showNotification(R.drawable.ic_round_pause_24);
                                            }
                                        });
                                    }
                                }

                                // Fetches the cover bitmap on this thread through Glide's blocking
                                // submit().get(). Palette then computes the swatches
                                // asynchronously and hands them to onGenerated.
                                Palette.from(Glide.with(AlbumPlayerActivity.this)
                                                .asBitmap()
                                                .load(cover)
                                                .submit()
                                                .get())
                                        .generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                // Each swatch falls back to 0, a fully transparent
                                                // color, when the image has no such swatch.
                                                // card_cover2 takes the vibrant color and
                                                // card_cover3 the dark vibrant one.
                                                int vibrantColor = palette.getVibrantColor(0);
                                                int vibrantLightColor = palette.getLightVibrantColor(0);
                                                int vibrantDarkColor = palette.getDarkVibrantColor(0);

                                                int mutedColor = palette.getMutedColor(0);
                                                int mutedLightColor = palette.getLightMutedColor(0);
                                                int mutedDarkColor = palette.getDarkMutedColor(0);

                                                card_cover2.setCardBackgroundColor(vibrantColor);
                                                card_cover3.setCardBackgroundColor(vibrantDarkColor);
                                            }
                                        });


                            } catch (IOException | IllegalStateException | InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                                // A stream that fails to prepare gives the controls back.
                                runOnUiThread(() -> {
                                    progressbar.setVisibility(View.GONE);
                                    img_play.setVisibility(View.VISIBLE);
                                });
                            }
                        }

                    }.start();

                    // Resets the bar for the new track at once; the updater moves it again once
                    // playback runs.
                    progress.setProgress(0);

                    // Shows the position as minutes and seconds and moves the bar, both read from
                    // the player on each pass.
                    updateSeekBarTime = new Runnable() {
                        public void run() {


                            if (mediaPlayer.isPlaying()) {
                                long currentDuration = 0;
                                currentDuration = mediaPlayer.getCurrentPosition();

                                // Uses the same minutes and seconds split as the duration, so a
                                // position of 75000 ms shows as 01:15.
                                long minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition());
                                long seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()));


                                String second;
                                if (seconds < 10) {
                                    second = "0" + seconds;
                                } else {
                                    second = String.valueOf(seconds);
                                }
                                String minute;
                                if (minutes < 10) {
                                    minute = "0" + minutes;
                                } else {
                                    minute = String.valueOf(minutes);
                                }
                                txt_position.setText(minute + ":" + second);
                                progress.setProgress((int) currentDuration);
                                // Reposts only inside the isPlaying branch, so a pause, or the end
                                // of a track that isn't looping, ends the chain.
                                durationHandler.postDelayed(this, 100);
                            }
                        }
                    };


                } catch (JSONException | IndexOutOfBoundsException e) {
                    // A reply without a track to play ends the load as a failed request does.
                    e.printStackTrace();
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }

            }, error -> {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            });
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else {
            // Offline: the retry dialog gets flag 1 and the same id, so Retry runs this load
            // again.
            AlertDialog(1, id);
        }
    }

    /**
     * Sends task=like for the current id. The heart turns filled only when the reply parses as
     * JSON and holds a result field, and a failed request changes nothing. When G.Connected()
     * returns false, the retry dialog opens with flag 2 instead.
     */
    public void submitLike() {

        if (G.Connected()) {
            RequestQueue requestQueue = G.queue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=like&pid=" + id, response -> {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("result");
                    img_like.setImageResource(R.drawable.ic_round_favorite_24);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }, error -> {

            });
            // Caching is off, so a repeated like goes to the server each time instead of being
            // answered from the cache.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else {
            AlertDialog(2, "");
        }
    }
    /**
     * Builds the offline dialog and stores it in dialog, replacing any earlier one. flag decides
     * what Retry repeats: 1 runs check with the given id, and 2 runs submitLike and ignores id.
     * Close finishes the whole activity in both cases.
     */
    private void AlertDialog(int flag, String id) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AlbumPlayerActivity.this);
        @SuppressLint("InflateParams") final View layoutView = LayoutInflater.from(AlbumPlayerActivity.this).inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = layoutView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = layoutView.findViewById(R.id.bt_retry);
        TextView content = layoutView.findViewById(R.id.content);
        dialogBuilder.setView(layoutView);
        dialog = dialogBuilder.create();
        // Sets the window's animation style and a transparent background before show, so only the
        // inflated layout is drawn.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");
        bt_close.setOnClickListener(view -> finish());
        bt_retry.setOnClickListener(view -> {
            dialog.dismiss();
            if (flag == 1) {
                check(id);
            } else if (flag == 2) {
                submitLike();
            }
        });
        // Back and outside taps don't close it, so the user has to choose Retry or Close.
        dialog.setCancelable(false);
        dialog.show();

    }



    /**
     * Opens a volume dialog whose slider sets the music stream's volume directly. If the layout's
     * own sheet is expanded, it is collapsed first.
     */
    private void showBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        final View view = getLayoutInflater().inflate(R.layout.bottom_volume, null);

        SeekBar volumeBar = view.findViewById(R.id.progress);
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        // The slider uses the stream's own index range, so with a maximum of 15, a slider at 7
        // sets index 7. Flags 0 asks the system not to show its own volume UI.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBottomSheetDialog = new BottomSheetDialog(AlbumPlayerActivity.this);
        mBottomSheetDialog.setContentView(view);

        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // The listener is set after show and clears the field when the dialog closes, so the next
        // open builds a fresh dialog.
        mBottomSheetDialog.setOnDismissListener(dialogInterface -> mBottomSheetDialog = null);
    }

    /**
     * Lists modelLinks and downloads the row that is tapped. With storage access, a file already
     * present in Downloads/AdmixMusic under the link's last path segment gets a toast instead of a
     * second download. Without access, the row is remembered and access is requested with code 1.
     */
    private void AlertDialogLink() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AlbumPlayerActivity.this);
        @SuppressLint("InflateParams") final View layoutView = LayoutInflater.from(AlbumPlayerActivity.this).inflate(R.layout.dialog_link, null);
        RecyclerView recycler_view1 = layoutView.findViewById(R.id.recycler_view1);
        TextView content = layoutView.findViewById(R.id.content);

        LinkAdapter mAdapter = new LinkAdapter(AlbumPlayerActivity.this, modelLinks);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler_view1.setLayoutManager(mLayoutManager1);
        recycler_view1.setAdapter(mAdapter);
        recycler_view1.setNestedScrollingEnabled(false);
        recycler_view1.setHasFixedSize(true);
        recycler_view1.setItemViewCacheSize(20);
        recycler_view1.setDrawingCacheEnabled(true);
        recycler_view1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mAdapter.notifyDataSetChanged();
        recycler_view1.addOnItemTouchListener(new LinkAdapter.RecyclerTouchListener(getApplicationContext(), recycler_view1, new LinkAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (checkPermission()) {
                    // The file name is the text after the last slash, so a link ending in
                    // /album/track.mp3 gives track.mp3. A link with no slash gives the whole link,
                    // since lastIndexOf returns -1 and -1 + 1 is 0.
                    filename = modelLinks.get(position).getLink().substring(modelLinks.get(position).getLink().lastIndexOf("/") + 1);
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename);

                    if (!file.exists()) {
                        AlertDialogResources(modelLinks.get(position).getLink());
                    } else {
                        Toast.makeText(AlbumPlayerActivity.this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // After the permission flow, both result handlers for code 1 download the row
                    // tapped here.
                    url_download = modelLinks.get(position).getLink();
                    requestPermission(1);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        content.setText("انتخاب آهنگ");
        dialogBuilder.setView(layoutView);
        linksDialog = dialogBuilder.create();
        linksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        linksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        linksDialog.setCancelable(true);
        linksDialog.show();

    }
    /**
     * Shows the same rows as the download dialog, but a tapped row replaces the stream. The player
     * is reset on the main thread under the shared lock, and then a new thread prepares the chosen
     * link and starts it right away, whatever startId and autoplay hold.
     */
    private void AlertDialogQuality() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AlbumPlayerActivity.this);
        @SuppressLint("InflateParams") final View layoutView = LayoutInflater.from(AlbumPlayerActivity.this).inflate(R.layout.dialog_link, null);
        RecyclerView recycler_view1 = layoutView.findViewById(R.id.recycler_view1);
        TextView content = layoutView.findViewById(R.id.content);

        LinkAdapter mAdapter = new LinkAdapter(AlbumPlayerActivity.this, modelLinks);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler_view1.setLayoutManager(mLayoutManager1);
        recycler_view1.setAdapter(mAdapter);
        recycler_view1.setNestedScrollingEnabled(false);
        recycler_view1.setHasFixedSize(true);
        recycler_view1.setItemViewCacheSize(20);
        recycler_view1.setDrawingCacheEnabled(true);
        recycler_view1.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mAdapter.notifyDataSetChanged();
        recycler_view1.addOnItemTouchListener(new LinkAdapter.RecyclerTouchListener(getApplicationContext(), recycler_view1, new LinkAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                progressbar.setVisibility(View.VISIBLE);
                img_play.setVisibility(View.GONE);
                // Stops the updater before the reset. The load thread posts it again once the new
                // stream starts.
                durationHandler.removeCallbacks(updateSeekBarTime);
                txt_position.setText("00:00");
                synchronized (AlbumPlayerActivity.this) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mediaPlayer.reset();
                }
                url_music = modelLinks.get(position).getLink();

                final Uri myUri = Uri.parse(url_music);
                new Thread() {
                    @Override
                    public void run() {

                        // Takes the lock again in the thread. The reset was done above, so this
                        // block only sets the source, prepares and starts.
                        synchronized (AlbumPlayerActivity.this) {
                            try {
                                mediaPlayer.setLooping(repeat);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setDataSource(AlbumPlayerActivity.this, myUri);
                                mediaPlayer.prepare();

                                mediaPlayer.start();

                                durationHandler.postDelayed(updateSeekBarTime, 100);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        img_play.setImageResource(R.drawable.pause);

                                    }
                                });
                            } catch (IOException | IllegalStateException e) {
                                e.printStackTrace();
                                runOnUiThread(() -> {
                                    progressbar.setVisibility(View.GONE);
                                    img_play.setVisibility(View.VISIBLE);
                                });
                            }
                        }
                    }
                }.start();
                progress.setProgress(0);
                // qualityDialog is assigned when the dialog is created below, before any row can
                // be tapped.
                qualityDialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        content.setText("انتخاب کیفیت");
        dialogBuilder.setView(layoutView);
        qualityDialog = dialogBuilder.create();
        qualityDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        qualityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qualityDialog.setCancelable(true);
        qualityDialog.show();

    }
    /**
     * Binds on every resume with BIND_AUTO_CREATE, which creates MusicService if it isn't already
     * running. onServiceConnected then hands this activity to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, this, BIND_AUTO_CREATE);
        // A connection already made is not handed over again, so a player shown again after
        // another one takes the notification's buttons back here.
        if (musicService != null) musicService.setCallBack(this);
    }

    @Override
    public void onPause() {
        super.onPause();


    }


    /**
     * Pauses and releases the player under the same lock the load threads take, so the release
     * never falls in the middle of a prepare. It then stops the updater, releases the session and
     * unbinds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            // A load still running after this fails on the released player and ends there.
            mediaPlayer.release();
        }
        // Removes a pending updater, which would otherwise call isPlaying on the released player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaSession.release();
        unbindService(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Handles the runtime request used below R. Only grantResults[0] is read, and that is
     * WRITE_EXTERNAL_STORAGE, the first permission requestPermission asks for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                filename = url_download.substring(url_download.lastIndexOf("/") + 1);
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename);

                if (!file.exists()) {
                    AlertDialogResources(url_download);
                } else {
                    Toast.makeText(this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the return from the all-files-access settings screen opened on R and later. The
     * result code isn't used. Access is read again with isExternalStorageManager, and only then is
     * the remembered row downloaded, unless its file already exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    filename = url_download.substring(url_download.lastIndexOf("/") + 1);
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename);

                    if (!file.exists()) {
                        AlertDialogResources(url_download);
                    } else {
                        Toast.makeText(this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                    }

                } else
                    Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * On R and later, this opens this package's system settings page for all-files access, and the
     * answer comes back through onActivityResult with REQUEST_CODE. Earlier versions ask for write
     * and read storage at runtime, and the answer comes back through onRequestPermissionsResult.
     * If the settings screen can't be started, the exception is logged and nothing else happens.
     */
    private void requestPermission(int REQUEST_CODE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);

        }
    }

    /**
     * Mirrors requestPermission: on R and later it needs all-files access, and earlier it needs
     * both read and write storage granted.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int read = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int write = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Queues the link with DownloadManager into Downloads/AdmixMusic under the link's last path
     * segment. It may use Wi-Fi or mobile data but not roaming, and the system notification shows
     * both during the download and after it completes. Once one query confirms the request exists,
     * a background thread polls it and mirrors the progress into the download dialog.
     */
    public void downloadFiles(String url) {
        filename = url.substring(url.lastIndexOf("/") + 1);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                , File.separator + "AdmixMusic" + File.separator + filename);
        refid = dm.enqueue(request);

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(refid);
        Cursor cursor = dm.query(query);
        // When the new id has no row yet, no polling starts and the dialog receives no progress.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        cursor.close();

        // Poll the download and mirror its progress in the dialog until it succeeds or fails
        new Thread(() -> {
            // The loop runs while isDownloadFinished is true. Success or failure sets it to false,
            // and that last pass still updates the dialog before the loop ends.
            boolean isDownloadFinished = true;
            while (isDownloadFinished) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(refid);
                Cursor cur = dm.query(q);
                if (!cur.moveToFirst()) {
                    cur.close();
                    return;
                }
                cur.moveToFirst();

                int bytes_downloaded = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    runOnUiThread(() -> Toast.makeText(this, "دانلود تکمیل شد", Toast.LENGTH_LONG).show());
                    downloadDialog.dismiss();
                    cur.close();
                    isDownloadFinished = false;
                } else if (cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    isDownloadFinished = false;
                    runOnUiThread(() -> Toast.makeText(this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show());
                    downloadDialog.dismiss();
                    cur.close();
                }
                // Multiplying by 100L first makes the product a long, so 30,000,000 bytes times
                // 100 doesn't overflow an int. For example, 2,500,000 of 10,000,000 bytes gives
                // 25.
                final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                runOnUiThread(() -> {
                    // The size label is in decimal megabytes, rounded down: 10,000,000 bytes shows
                    // 10mb, and 9,999,999 bytes shows 9mb.
                    value.setText(bytes_total / (1000 * 1000) + "mb");
                    downloadProgress.setProgress(dl_progress);
                    number.setText(dl_progress + "%");

                });

                cur.close();
            }
        }).start();


    }

    /**
     * Inflates the download dialog and stores its progress bar and two labels in fields for the
     * polling thread. It starts the download, then shows the dialog. Back and outside taps don't
     * close it; the poll dismisses it on success or failure.
     */
    @SuppressLint("SetTextI18n")
    private void AlertDialogResources(String url) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AlbumPlayerActivity.this);
        @SuppressLint("InflateParams") final View layoutView = LayoutInflater.from(AlbumPlayerActivity.this).inflate(R.layout.dialog_download, null);
        downloadProgress = layoutView.findViewById(R.id.progress);
        number = layoutView.findViewById(R.id.content);
        value = layoutView.findViewById(R.id.value);
        downloadFiles(url);

        dialogBuilder.setView(layoutView);
        downloadDialog = dialogBuilder.create();
        downloadDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadDialog.setCancelable(false);
        downloadDialog.show();


    }

    /**
     * Handles the image buttons registered with this activity as their listener. Play, previous
     * and next use their own lambdas instead.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.img_download:
                AlertDialogLink();
                break;
            case R.id.img_quality:
                AlertDialogQuality();
                break;
            case R.id.img_like:
                submitLike();
                break;
            case R.id.img_close:
            case R.id.img_back:
                finish();
                break;
            case R.id.img_voice:
                showBottomSheetDialog();
                break;
            case R.id.img_comment:
                // Comments open for id. Switching tracks changes only type_album, so this stays
                // the album the screen was opened with.
                Intent intent2 = new Intent(AlbumPlayerActivity.this, CommentActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                intent2.putExtras(bundle);
                startActivity(intent2);
                break;
            // Toggles repeat and saves it, so the next screen opens with the same state. It also
            // sets looping on the current player at once, and later loads read the flag again.
            case R.id.img_repeat:
                if (repeat) {
                    repeat = false;
                    ImageViewCompat.setImageTintList(img_repeat, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
                } else {
                    repeat = true;
                    ImageViewCompat.setImageTintList(img_repeat, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.teal_200)));
                }
                editor.putBoolean("repeat", repeat);
                editor.apply();
                mediaPlayer.setLooping(repeat);
                break;

        }
    }

    /**
     * The cast holds only for a binder that comes from MusicService. The activity then registers
     * itself as that service's callback.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MusicService.MyBinder binder = (MusicService.MyBinder) service;

        musicService = binder.getService();
        musicService.setCallBack(AlbumPlayerActivity.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        musicService = null;
    }


    /**
     * Posts a media-style notification under id 0, so each call replaces the last one.
     * playPauseBtn is the middle action's icon: the pause icon while playing and the play icon
     * while paused. The notification is posted only once Glide delivers the cover bitmap.
     */
    public void showNotification(int playPauseBtn) {

        // Opens the album at the track now playing.
        Intent intent = new Intent(this, AlbumPlayerActivity.class).putExtra("type_id", id).putExtra("song", song)
                .putExtra("artist", artist).putExtra("cover", cover).putExtra("type", type_album);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent of this kind, so tapping
        // the notification reopens the current track rather than an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The three broadcasts share request code 0 but differ in action, so they remain three
        // separate PendingIntents.
        Intent prevIntent = new Intent(this, NotificationReceiver.class).setAction("PREVIOUS");
        PendingIntent prevPending = PendingIntent.getBroadcast(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(this, NotificationReceiver.class).setAction("PLAY");
        PendingIntent playPending = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(this, NotificationReceiver.class).setAction("NEXT");
        PendingIntent nextPending = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);



        Glide.with(getApplicationContext())
                .asBitmap()
                .load(cover)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                        Notification notification = new NotificationCompat.Builder(AlbumPlayerActivity.this, "CHANNEL_1")
                                .setSmallIcon(R.drawable.icon_app)
                                .setLargeIcon(resource)
                                .setContentTitle(artist + "-" + song)
                                .addAction(R.drawable.prev, "Prev", prevPending)
                                .addAction(playPauseBtn, "Play", playPending)
                                .addAction(R.drawable.next, "Next", nextPending)
                                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()))
                                .setPriority(Notification.PRIORITY_LOW)
                                .setContentIntent(contentIntent)
                                .setOnlyAlertOnce(true)
                                .build();
                        NotificationManager notificationManager =
                                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                        notificationManager.notify(0,notification);

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

    }

    /**
     * Shows the spinner, clears the position, resets the player, picks the next entry and loads it
     * with autoplay set, so it starts once prepared. It requires modelFeatured to hold at least
     * one entry, because get(0) on an empty list throws IndexOutOfBoundsException.
     */
    @Override
    public synchronized void nextClicked() {


        progressbar.setVisibility(View.VISIBLE);
        img_play.setVisibility(View.GONE);
        durationHandler.removeCallbacks(updateSeekBarTime);
        txt_position.setText("00:00");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.reset();
        // From the first load of a list that lacks startId, next jumps to entry 0. Otherwise, and
        // so always for the album's tracks, which carry startId, it finds the first entry with the
        // current id and track type and moves one step forward, wrapping: with 3 entries, index 2
        // goes to 0. An entry that is not found counts as index 0.
        if (!id.equals(startId) || modelFeatured.get(0).getId().equals(startId)) {
            int currentIndex = 0;
            for (int i = 0; i < modelFeatured.size(); i++) {
                if (modelFeatured.get(i).getId().equals(id) && modelFeatured.get(i).getType().equals(type_album)) {
                    currentIndex = i;
                    break;
                }
            }

            if (currentIndex == modelFeatured.size() - 1) {
                id = modelFeatured.get(0).getId();
                type_album = modelFeatured.get(0).getType();
            } else {
                // For example, with entries of types track_1, track_2 and track_3 and type_album
                // track_2, currentIndex is 1, so next sets type_album to track_3.
                id = modelFeatured.get(currentIndex + 1).getId();
                type_album = modelFeatured.get(currentIndex + 1).getType();
            }
        } else {

            // In this branch only id changes; type_album keeps its value.
            id = modelFeatured.get(0).getId();
        }
        // autoplay is never cleared once it is set, so every later load starts on its own,
        // including a retry of the first id.
        autoplay = true;
        check(id);

    }


    /**
     * Mirrors nextClicked but steps one entry back, and it needs the same non-empty list.
     */
    @Override
    public synchronized void prevClicked() {
        progressbar.setVisibility(View.VISIBLE);
        img_play.setVisibility(View.GONE);
        durationHandler.removeCallbacks(updateSeekBarTime);
        txt_position.setText("00:00");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.reset();
        if (!id.equals(startId) || modelFeatured.get(0).getId().equals(startId)) {
            int currentIndex = 0;
            for (int i = 0; i < modelFeatured.size(); i++) {
                if (modelFeatured.get(i).getId().equals(id) && modelFeatured.get(i).getType().equals(type_album)) {
                    currentIndex = i;
                    break;
                }
            }
            // From index 0 it wraps to the last entry, so with 3 entries it goes to index 2. An
            // entry that isn't found also counts as index 0 and lands on the last entry.
            if (currentIndex == 0) {
                id = modelFeatured.get(modelFeatured.size() - 1).getId();
                type_album = modelFeatured.get(modelFeatured.size() - 1).getType();
            } else {
                id = modelFeatured.get(currentIndex - 1).getId();
                type_album = modelFeatured.get(currentIndex - 1).getType();
            }
        } else {
            // In this branch only id changes, to the last entry's id; type_album keeps its value.
            id = modelFeatured.get(modelFeatured.size() - 1).getId();
        }
        autoplay = true;
        check(id);

    }

    /**
     * Toggles between pause and play and updates the notification's middle icon to match.
     */
    @Override
    public synchronized void playClicked() {
        // Removes the updater first, so that starting never leaves two chains of it running at
        // once.
        durationHandler.removeCallbacks(updateSeekBarTime);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            img_play.setImageResource(R.drawable.play);
            showNotification(R.drawable.ic_round_play_arrow_24);
        } else {
            mediaPlayer.start();
            durationHandler.postDelayed(updateSeekBarTime, 100);
            img_play.setImageResource(R.drawable.pause);
            showNotification(R.drawable.ic_round_pause_24);


        }
    }

}
