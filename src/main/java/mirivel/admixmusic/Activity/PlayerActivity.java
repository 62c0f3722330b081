/*
 * Plays audio posts fetched from a JSON endpoint, lists related posts or album tracks to step
 * through, and offers quality switching, downloads, likes, volume and comments. onCreate reads the
 * intent extras, wires the views and calls check. check fetches the post, fills modelFeatured and
 * modelLinks, and prepares the shared MediaPlayer on a worker thread that holds the activity's
 * lock. nextClicked and prevClicked choose a new id from modelFeatured and call check again with
 * autoplay set. The bound MusicService gets this activity as its ActionPlaying callback, and
 * PositionUpdater, posted on durationHandler, moves the seek bar while playback runs.
 */
package mirivel.admixmusic.Activity;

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
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.Adapter.FeaturedAdapter;
import mirivel.admixmusic.Adapter.LinkAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelLinks;
import mirivel.admixmusic.Modal.ModelMusic;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, ServiceConnection, ActionPlaying {


    /**
     * Its session token is attached to the media-style notification in showNotification, and it is
     * released in onDestroy.
     */
    MediaSessionCompat mediaSession;

    ImageView img_cover,img_close,img_back,img_play,img_like,img_comment,img_download,img_quality,img_voice,img_repeat,img_previous,img_next;
    RecyclerView rec_featured;
    FeaturedAdapter featuredAdapter;
    /**
     * Backs featuredAdapter. It holds related posts for a single post, or the tracks of an album,
     * and next and previous pick their target by index in it.
     */
    List<ModelMusic> modelFeatured = new ArrayList<>();
    /**
     * The links of the current load. check plays index 0, and the download and quality dialogs
     * both show this same list.
     */
    List<ModelLinks> modelLinks = new ArrayList<>();
    TextView txt_name,txt_duration,txt_position,txt_like_number,txt_play_number,txt_view_number,txt_featured;
    ProgressBar progressbar;
    SeekBar progress;
    private AlertDialog dialog,downloadDialog,linksDialog,qualityDialog;
    /**
     * One player is reused for every load. It is reset before each new source and released in
     * onDestroy, and the code that resets or prepares it holds the activity's lock.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    Handler durationHandler = new Handler();
    /**
     * Assigned in check's reply handler and posted with a 100 ms delay whenever playback starts.
     * It is removed before a track changes or play toggles, so only one update chain runs.
     */
    Runnable updateSeekBarTime;
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    static BroadcastReceiver receiver;
    /**
     * Set in onCreate and used by downloadFiles both to enqueue a download and to poll it.
     */
    static DownloadManager dm;
    /**
     * The last path segment of a link, used both for the existing-file check and as the download's
     * destination name.
     */
    String filename = "";
    /**
     * The link last handed to the player; playClicked passes it on when the post is a video.
     */
    String url_music = "";
    // The link row tapped before storage access was asked for; the result handlers download it.
    String url_download = "";

    /**
     * The post id being played. next and previous change it, and it is passed to likes and
     * comments.
     */
    String id = "";
    String startId = "";

    String type = "";
    String song = "";
    String artist = "";
    String cover = "";
    /**
     * Chooses which album entry check plays; an empty value makes it take the album's first entry.
     */
    String type_album = "";

    // variable
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Persisted under the key "repeat" and applied through setLooping on every load.
     */
    boolean repeat = false;
    // Set by next and previous, whose loads start at once. An album's tracks all keep startId, so
    // the id alone can't tell their loads from the first one.
    boolean autoplay = false;

    // variable download
    TextView number;
    TextView value;
    ProgressBar downloadProgress;
    /**
     * The id that DownloadManager.enqueue returns; the polling thread queries the download by it.
     */
    long refid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Without extras every string stays empty, so startId is empty and the first load asks for
        // an empty pid.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("type_id");
            song = extras.getString("song");
            artist = extras.getString("artist");
            cover = extras.getString("cover");
            type = extras.getString("type");
            // The empty default sends the opening load of an album to its first entry.
            type_album = extras.getString("type_album", "");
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


        // variable
        mediaSession = new MediaSessionCompat(this, "Player");

        // Shows the intent's values at once; check replaces them with the server's values when its
        // reply arrives.
        txt_name.setText(artist + " - " + song);
        // load cover
        Picasso.get().load(cover).noFade().into(img_cover);


        // permit repeat
        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        // Read before the first load so the player loops from the start if repeat was left on.
        repeat = preferences.getBoolean("repeat", false);
        editor = preferences.edit();
        if (repeat) {
            ImageViewCompat.setImageTintList(img_repeat, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.teal_200)));
        } else {
            ImageViewCompat.setImageTintList(img_repeat, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }


        // settings Recycler view musics Featured
        featuredAdapter = new FeaturedAdapter(this, modelFeatured);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rec_featured.setLayoutManager(linearLayoutManager1);
        rec_featured.setAdapter(featuredAdapter);
        rec_featured.setNestedScrollingEnabled(false);
        rec_featured.setHasFixedSize(true);
        rec_featured.setItemViewCacheSize(20);
        rec_featured.setDrawingCacheEnabled(true);
        rec_featured.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Initial load: id equals startId here, so the featured list is built and playback is only
        // prepared.
        check(id);


        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Runs once per prepare. A duration of 225000 ms gives 3 minutes and 225 − 180 = 45
        // seconds, so "03:45". Minutes are not folded into hours, so 3900000 ms shows as "65:00".
        mediaPlayer.setOnPreparedListener(mp -> {
            progressbar.setVisibility(View.GONE);
            img_play.setVisibility(View.VISIBLE);

            long minutes = TimeUnit.MILLISECONDS.toMinutes(mp.getDuration());
            long seconds = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()));
            final String s = seconds <10?"0"+seconds:String.valueOf(seconds);
            final String m = minutes<10?"0"+minutes:String.valueOf(minutes);
            txt_duration.setText(m + ":" + s);
            // The bar's range is in milliseconds, the same unit that seekTo and PositionUpdater
            // use.
            progress.setMax(mp.getDuration());

        });

        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar progress, int progressValue, boolean fromUser) {
                // Only drags by the user seek. PositionUpdater's setProgress reports fromUser as
                // false, so it does not cause a seek of its own.
                if (fromUser) {
                    mediaPlayer.seekTo(progressValue);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar progress) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar progress) {

            }
        });


        img_close.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // Play, previous and next go through the ActionPlaying methods, which are the same entry
        // points the service callback reaches.
        img_play.setOnClickListener(v -> playClicked());
        img_download.setOnClickListener(this);
        img_like.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_voice.setOnClickListener(this);
        img_repeat.setOnClickListener(this);

        img_previous.setOnClickListener(v -> prevClicked());
        img_next.setOnClickListener(v-> nextClicked());

        img_quality.setOnClickListener(this);

    }


    /**
     * Fetches post id from the server at G.BASE_URL, fills both lists and the labels, then
     * prepares modelLinks.get(0). The parameter shadows the field, so navigation passes the field
     * after updating it. Without a connection it shows the warning dialog with action 1, whose
     * retry calls check again with the same id.
     */
    @SuppressWarnings("deprecation")
    public void check(final String id) {
        // Cleared before the request is sent, so a dialog opened while the request is pending
        // shows an empty list.
        modelLinks.clear();
        if (G.Connected()) {
            // startId keeps the id the screen was opened with. Only the first load of that id
            // clears the featured list. Loads reached through next or previous keep the list, so
            // the navigation order stays fixed and the list is never empty while they load.
            if (id.equals(startId) && !autoplay) {
                modelFeatured.clear();
            }
            RequestQueue queue = G.queue;
            final StringRequest request = new StringRequest(Request.Method.GET, G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=single&pid=" + id,
                    s -> {
                        try {
                            JSONObject jsonObject = new JSONObject(s);

                            cover = jsonObject.getString("cover");
                            artist = jsonObject.getString("artist");
                            song = jsonObject.getString("song");

                            String comments = jsonObject.getString("comments");
                            String likes = jsonObject.getString("likes");
                            String views = jsonObject.getString("views");

                            // This local shadows the field. The branch below follows the server's
                            // type, while the field keeps the intent's value, which
                            // AlertDialogLink and playClicked read.
                            String type = jsonObject.getString("type");
                            String date = jsonObject.getString("date");


                            // An album rebuilds modelFeatured from its own links on every load,
                            // whatever startId and autoplay hold.
                            if (type.equals("album")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("links");

                                modelFeatured.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    String link_title = obj.getString("title");
                                    String link = obj.getString("link_320");
                                    String link128 = obj.getString("link_128");
                                    String link_type = obj.getString("type");

                                    // With no type_album, only entry 0 adds links: its 320 link at
                                    // index 0 and its 128 link at index 1, so the 320 link plays.
                                    // With a type set, each matching entry adds such a pair; for
                                    // entry types a, b, c and type_album b, modelLinks becomes [b
                                    // 320, b 128].
                                    if (type_album.equals("")) {
                                        if (i == 0) {
                                            modelLinks.add(new ModelLinks(link_title, link, link_type, cover, artist));
                                            modelLinks.add(new ModelLinks(link_title, link128, link_type, cover, artist));
                                        }
                                    } else {
                                        if (link_type.equals(type_album)) {
                                            modelLinks.add(new ModelLinks(link_title, link, link_type, cover, artist));
                                            modelLinks.add(new ModelLinks(link_title, link128, link_type, cover, artist));
                                        }
                                    }


                                    // Album tracks all carry the album id, which equals startId,
                                    // and are rebuilt on every load. Each keeps its own type, which
                                    // next and previous step through.
                                    modelFeatured.add(new ModelMusic(id, link_title, artist, cover, link_type));

                                }

                                featuredAdapter.notifyDataSetChanged();
                                txt_featured.setText("Tracks");

                            } else {

                                // Featured posts are added only while startId is being loaded.
                                // Loads of other ids leave the list that navigation is walking
                                // unchanged.
                                JSONArray musics = jsonObject.getJSONArray("posts");
                                for (int i = 0; i < musics.length(); i++) {
                                    JSONObject music = musics.getJSONObject(i);

                                    // pid arrives as a number and is stored as text, so it can be
                                    // compared with id.
                                    int pid = music.getInt("pid");
                                    String pic = music.getString("pic");
                                    String artist = music.getString("artist");
                                    String song = music.getString("song");

                                    if (id.equals(startId)) {
                                        modelFeatured.add(new ModelMusic(String.valueOf(pid), song, artist, pic));
                                    }
                                }

                                // For a single post, each link entry adds one row, with the song
                                // title in the last slot where the album rows hold the artist.
                                JSONArray links = jsonObject.getJSONArray("links");
                                for (int i = 0; i < links.length(); i++) {
                                    JSONObject link = links.getJSONObject(i);

                                    String link_title = link.getString("title");
                                    String link_link = link.getString("link");
                                    String link_tag = link.getString("tag");

                                    modelLinks.add(new ModelLinks(link_title, link_link, link_tag, cover, song));
                                }

                                featuredAdapter.notifyDataSetChanged();
                                txt_featured.setText(getResources().getString(R.string.featured));
                            }

                            // set data
                            txt_name.setText(artist + " - " + song);
                            txt_like_number.setText(likes);
                            txt_play_number.setText(views);
                            txt_view_number.setText(date);

                            // load music
                            url_music = modelLinks.get(0).getLink();
                            final Uri myUri = Uri.parse(url_music);

                            // prepare blocks while the stream is opened, so it runs here rather
                            // than on the main thread.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    // One load at a time: next, previous, play and the quality rows
                                    // take the same lock, so none resets the player while it prepares.
                                    synchronized (PlayerActivity.this) {
                                        try {
                                            if (mediaPlayer.isPlaying()) {
                                                mediaPlayer.pause();
                                            }
                                            // reset returns the player to idle, and only then will
                                            // setDataSource accept a new source.
                                            mediaPlayer.reset();
                                            mediaPlayer.setLooping(repeat);
                                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                            mediaPlayer.setDataSource(PlayerActivity.this,myUri);
                                            mediaPlayer.prepare();

                                            // The parameter id is compared here. A load reached
                                            // through navigation starts at once, while the opening
                                            // load stays prepared until play is tapped.
                                            if (!id.equals(startId) || autoplay) {
                                                mediaPlayer.start();
                                                // durationHandler was created on the main thread, so
                                                // PositionUpdater runs there even though it is
                                                // posted from this worker.
                                                durationHandler.postDelayed(updateSeekBarTime, 100);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        img_play.setImageResource(R.drawable.pause);
                                                        // The notification is shown with the pause icon
                                                        // because playback has just started.
                                                        showNotification(R.drawable.ic_round_pause_24);
                                                    }
                                                });
                                            }

                                        } catch (IOException | IllegalStateException e) {
                                            e.printStackTrace();
                                            // A source that fails to prepare gives the controls back.
                                            runOnUiThread(() -> {
                                                progressbar.setVisibility(View.GONE);
                                                img_play.setVisibility(View.VISIBLE);
                                            });
                                        }
                                    }
                                }
                            };

                            thread.start();

                            // set progress seek bar
                            progress.setProgress(0);
                            // A new updater is made for each reply. Each one only reads the
                            // activity, so all of them behave alike.
                            updateSeekBarTime = new PositionUpdater(PlayerActivity.this);

                        } catch (JSONException | IndexOutOfBoundsException e) {
                            // A reply without a link to play ends the load as a failed request does.
                            e.printStackTrace();
                            progressbar.setVisibility(View.GONE);
                            Toast.makeText(this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                        }
                    }, volleyError -> {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            });

            // Caching is turned off so every open or navigation shows current like and view
            // counts.
            request.setShouldCache(false);
            queue.add(request);
        } else {
            AlertDialog(1,id);
        }
    }


    /**
     * Sends a like for the current id. Any reply that parses and has a "result" field turns the
     * heart icon filled, whatever that field holds. Network errors produce no message, and having
     * no connection opens the warning dialog with action 2.
     */
    public void submitLike() {
        if (G.Connected()) {
            RequestQueue queue = G.queue;
            final StringRequest request = new StringRequest(Request.Method.GET, G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=like&pid=" + id,
                    s -> {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");

                            img_like.setImageResource(R.drawable.ic_round_favorite_24);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, volleyError -> {

            });

            request.setShouldCache(false);
            queue.add(request);
        } else {
            AlertDialog(2,"");
        }
    }

    /**
     * Builds the non-cancelable network warning, so the user must either close the activity or
     * retry. Action 1 retries check with the given id, and action 2 retries submitLike. The field
     * dialog keeps the newest instance.
     */
    private void AlertDialog(final int action,final String id) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this);
        final View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);

        alertDialog.setView(view);
        dialog = alertDialog.create();

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        bt_close.setOnClickListener(v -> finish());

        bt_retry.setOnClickListener(v -> {

            dialog.dismiss();

            if(action==1){
                check(id);
            }else if(action==2){
                submitLike();
            }

        });

        dialog.setCancelable(false);
        dialog.show();
    }

    private void showBottomSheetDialog() {

        // Collapses the in-layout sheet so it does not sit under the volume dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.bottom_volume, null);

        SeekBar s = view.findViewById(R.id.progress);
        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The slider covers the music stream from 0 to its maximum and starts at the current
        // level.
        s.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        s.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar progress, int progressValue, boolean fromUser) {
                // Flags 0 change the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressValue, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar progress) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar progress) {

            }
        });


        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mBottomSheetDialog.show();

        // Clearing the field on dismiss lets a later tap build a fresh sheet.
        mBottomSheetDialog.setOnDismissListener(dialog -> mBottomSheetDialog = null);
    }

    /**
     * Shows modelLinks for download. A tap with storage access takes the link's last segment as
     * filename, so a link ending in /x/track.mp3 gives "track.mp3". It downloads only if that name
     * is not yet in Downloads/AdmixMusic, and otherwise shows a toast.
     */
    private void AlertDialogLink() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this);
        final View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.dialog_link, null);

        RecyclerView links = view.findViewById(R.id.recycler_view1);
        TextView content = view.findViewById(R.id.content);

        LinkAdapter linkAdapter = new LinkAdapter(PlayerActivity.this, modelLinks);

        LinearLayoutManager linkManager = new LinearLayoutManager(PlayerActivity.this, RecyclerView.VERTICAL, false);
        links.setLayoutManager(linkManager);
        links.setAdapter(linkAdapter);
        links.setNestedScrollingEnabled(false);
        links.setHasFixedSize(true);
        links.setItemViewCacheSize(20);
        links.setDrawingCacheEnabled(true);
        links.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        linkAdapter.notifyDataSetChanged();

        links.addOnItemTouchListener(new LinkAdapter.RecyclerTouchListener(getApplicationContext(), links, new LinkAdapter.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                if (checkPermission()) {
                    filename = modelLinks.get(position).getLink().substring(modelLinks.get(position).getLink().lastIndexOf("/") + 1);
                    if (!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename).exists()) {
                        AlertDialogResources(modelLinks.get(position).getLink());
                    }else{
                        Toast.makeText(PlayerActivity.this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Request code 1 is the code both result handlers check. After a grant they
                    // download the row tapped here.
                    url_download = modelLinks.get(position).getLink();
                    requestPermission(1);
                }
            }

            @Override
            public void onLongClick(View v, int position) {

            }
        }));


        // Reads the field type, which comes from the intent, to choose between the album and
        // single-post titles.
        if (type.equals("album")) {
            content.setText("انتخاب آهنگ");
        } else {
            content.setText("انتخاب کیفیت");
        }

        alertDialog.setView(view);
        linksDialog = alertDialog.create();

        linksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        linksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        linksDialog.setCancelable(true);
        linksDialog.show();
    }

    /**
     * Lets the user switch the current post to another of its links. Only the player changes: id,
     * type_album and the lists stay as they are.
     */
    private void AlertDialogQuality() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this);
        final View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.dialog_link, null);

        RecyclerView links = view.findViewById(R.id.recycler_view1);
        TextView content = view.findViewById(R.id.content);

        LinkAdapter linkAdapter = new LinkAdapter(PlayerActivity.this, modelLinks);

        LinearLayoutManager linkManager = new LinearLayoutManager(PlayerActivity.this, RecyclerView.VERTICAL, false);
        links.setLayoutManager(linkManager);
        links.setAdapter(linkAdapter);
        links.setNestedScrollingEnabled(false);
        links.setHasFixedSize(true);
        links.setItemViewCacheSize(20);
        links.setDrawingCacheEnabled(true);
        links.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        linkAdapter.notifyDataSetChanged();

        links.addOnItemTouchListener(new LinkAdapter.RecyclerTouchListener(getApplicationContext(), links, new LinkAdapter.ClickListener() {
            @Override
            public void onClick(View v, int position) {

                progressbar.setVisibility(View.VISIBLE);
                img_play.setVisibility(View.GONE);

                durationHandler.removeCallbacks(updateSeekBarTime);
                txt_position.setText("00:00");

                // This runs on the main thread. Taking the lock waits for a prepare in progress,
                // so the reset cannot hit a player in the middle of loading.
                synchronized (PlayerActivity.this) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }

                    mediaPlayer.reset();
                }

                url_music = modelLinks.get(position).getLink();
                final Uri myUri = Uri.parse(url_music);

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        synchronized (PlayerActivity.this) {
                            try {
                                // The player was already reset on the main thread, so the worker
                                // only sets the new source and prepares it.
                                mediaPlayer.setLooping(repeat);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setDataSource(PlayerActivity.this,myUri);
                                mediaPlayer.prepare();
                                // Unlike check's opening load, a quality switch always starts
                                // playback.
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
                };

                thread.start();

                progress.setProgress(0);

                // qualityDialog is already assigned when this click runs, since the dialog is
                // created and shown at the end of this method.
                qualityDialog.dismiss();
            }

            @Override
            public void onLongClick(View v, int position) {

            }
        }));

        content.setText("انتخاب کیفیت");

        alertDialog.setView(view);
        qualityDialog = alertDialog.create();

        qualityDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        qualityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        qualityDialog.setCancelable(true);
        qualityDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(this, MusicService.class);
        // Binds on every resume; BIND_AUTO_CREATE starts the service if it is not running.
        bindService(intent, this, BIND_AUTO_CREATE);
        // A connection already made is not handed over again, so a player shown again after
        // another one takes the notification's buttons back here.
        if (musicService != null) musicService.setCallBack(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Holding the lock waits for a prepare in progress before the player is paused and
        // released.
        synchronized (this) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            // A load still running after this fails on the released player and ends there.
            mediaPlayer.release();
        }
        durationHandler.removeCallbacks(updateSeekBarTime);
        mediaSession.release();

        // Unbinds once, in the last lifecycle step.
        unbindService(this);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Handles the result before Android 11. Only the first result is read, and that is
     * WRITE_EXTERNAL_STORAGE, because requestPermission asks for it first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                filename = url_download.substring(url_download.lastIndexOf("/") + 1);
                if (!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename).exists()) {
                    AlertDialogResources(url_download);
                }else{
                    Toast.makeText(this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the return from the all-files settings page on Android 11 and later. resultCode is
     * ignored, and access is checked again through isExternalStorageManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // perform action when allow permission success
                    filename = url_download.substring(url_download.lastIndexOf("/") + 1);
                    if (!(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename).exists())) {
                        AlertDialogResources(url_download);
                    }else{
                        Toast.makeText(this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * The argument becomes the request code. On Android 11 and later it opens this package's
     * all-files access settings, and a failure there is only logged. Earlier versions ask for read
     * and write access at runtime.
     */
    private void requestPermission(int permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, permission);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(PlayerActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, permission);
        }
    }

    /*
     *
     * check permission
     * */
    private boolean checkPermission() {
        // Android 11 and later require all-files access; earlier versions need both the read and
        // the write grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int readExternalStorage = ActivityCompat.checkSelfPermission(PlayerActivity.this, READ_EXTERNAL_STORAGE);
            int writeExternalStorage = ActivityCompat.checkSelfPermission(PlayerActivity.this, WRITE_EXTERNAL_STORAGE);

            return readExternalStorage == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Enqueues url into Downloads/AdmixMusic/filename over Wi-Fi or mobile data, but not while
     * roaming, with a notification kept after completion. A polling thread then drives the
     * dialog's views, which AlertDialogResources must have bound first.
     */
    public void downloadFiles(String url) {

        filename = url.substring(url.lastIndexOf("/") + 1);


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, File.separator + "AdmixMusic" + File.separator + filename);
        refid = dm.enqueue(request);


        // If the new download cannot be found, no polling starts.
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(refid));
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        c.close();

        // poll the download state and update the dialog until it completes or fails
        new Thread(() -> {
            boolean isDownloadFinished = true;
            // Each pass queries the download again. Success or failure dismisses downloadDialog
            // and ends the loop.
            while (isDownloadFinished) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(refid);
                Cursor cursor = dm.query(query);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return;
                }
                cursor.moveToFirst();
                int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    runOnUiThread(() -> Toast.makeText(this, "دانلود تکمیل شد", Toast.LENGTH_LONG).show());
                    downloadDialog.dismiss();
                    isDownloadFinished = false;
                    cursor.close();
                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    runOnUiThread(() -> Toast.makeText(this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show());
                    downloadDialog.dismiss();
                    isDownloadFinished = false;
                    cursor.close();
                }

                // For 2,500,000 of 5,000,000 bytes this gives 50%. The size label is bytesTotal /
                // 1,000,000 in whole numbers, so "5mb".
                final long dl_progress = (bytesDownloaded * 100L / bytesTotal);
                runOnUiThread(() -> {
                    int megabytes = bytesTotal / 1000000;
                    value.setText(String.valueOf(megabytes) + "mb");
                    downloadProgress.setProgress((int) dl_progress);
                    number.setText(dl_progress + "%");
                });
                cursor.close();
            }
        }).start();
    }

    /**
     * Binds the dialog's views to fields before downloadFiles runs, so the polling thread has
     * views to update. The dialog cannot be cancelled; the polling thread dismisses it on success
     * or failure.
     */
    private void AlertDialogResources(String url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this);
        View view = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.dialog_download, null);

        downloadProgress = view.findViewById(R.id.progress);
        number = view.findViewById(R.id.content);
        value = view.findViewById(R.id.value);

        downloadFiles(url);

        alertDialog.setView(view);
        downloadDialog = alertDialog.create();

        downloadDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
            case R.id.img_back:
                finish();
                break;
            case R.id.img_download:
                AlertDialogLink();
                break;
            case R.id.img_like:
                submitLike();
                break;
            case R.id.img_quality:
                AlertDialogQuality();
                break;
            case R.id.img_repeat:
                // The new value is persisted and applied to the current player at once. Later
                // loads read it through setLooping(repeat).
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
            case R.id.img_voice:
                showBottomSheetDialog();
                break;

            case R.id.img_comment:
                // Opens comments for the current id, which changes with navigation.
                Intent comment = new Intent(PlayerActivity.this, CommentActivity.class);
                comment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putString("id", id);

                comment.putExtras(bundle);
                startActivity(comment);
                break;

        }
    }

    MusicService musicService = null;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Relies on the service returning its MyBinder; any other binder would fail this cast.
        MusicService.MyBinder binder = (MusicService.MyBinder) service;
        musicService = binder.getService();

        musicService.setCallBack(PlayerActivity.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        musicService = null;
    }


    /**
     * Posts the media notification, replacing the one before it, with previous, play and next
     * broadcasts to NotificationReceiver. It is built only after Glide delivers the cover bitmap,
     * so nothing is posted if that load fails.
     */
    public void showNotification(int playPauseBtn) {

        // Opens the post and track now playing.
        Intent intent = new Intent(this, PlayerActivity.class).putExtra("type_id", id).putExtra("song", song)
                .putExtra("artist", artist).putExtra("cover", cover).putExtra("type", type).putExtra("type_album", type_album);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent prevIntent = new Intent(this, NotificationReceiver.class).setAction("PREVIOUS");
        // The three broadcasts share request code 0 but have different actions, so each gets its
        // own PendingIntent.
        PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this,
                0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(this, NotificationReceiver.class).setAction("PLAY");
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this,
                0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(this, NotificationReceiver.class).setAction("NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this,
                0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Glide.with(getApplicationContext()).asBitmap().load(cover).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // On Android 8 and later, the notification shows only if a channel with the id
                // CHANNEL_1 exists.
                Notification notification = new NotificationCompat.Builder(PlayerActivity.this, "CHANNEL_1")
                        .setSmallIcon(R.drawable.icon_app)
                        .setLargeIcon(resource)
                        .setContentTitle(artist + "-" + song)
                        .addAction(R.drawable.prev, "Prev", prevPendingIntent)
                        .addAction(playPauseBtn, "Play", playPendingIntent)
                        .addAction(R.drawable.next, "Next", nextPendingIntent)
                        .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()))
                        .setPriority(Notification.PRIORITY_LOW)
                        .setContentIntent(contentIntent)
                        .setOnlyAlertOnce(true)

                        .build();
                notificationManager.notify(0, notification);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });


    }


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

        // From the opening post, next goes to the first featured item. Otherwise, and always in an
        // album, whose tracks carry startId, it finds the current id and track type and steps
        // forward, wrapping from the last item to the first. An item that is not found (the album's
        // opening track has no type_album) counts as index 0, so next lands on index 1. The
        // featured list must be non-empty.
        if (!id.equals(startId) || modelFeatured.get(0).getId().equals(startId)) {

            // For album tracks t1, t2 and t3 with type_album t2, the match is index 1 and the next
            // track is index 2, t3. From t3 it wraps back to t1.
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
                id = modelFeatured.get(currentIndex + 1).getId();
                type_album = modelFeatured.get(currentIndex + 1).getType();
            }

        } else {
            id = modelFeatured.get(0).getId();
        }

        // Kept true from here on. check then starts playback and skips the opening-load clear of
        // the featured list.
        autoplay = true;
        check(id);
    }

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

        // Mirror of nextClicked. From the opening post, from index 0, or from an item that is not
        // found, previous goes to the last item. Otherwise it steps back one.
        if (!id.equals(startId) || modelFeatured.get(0).getId().equals(startId)) {

            int currentIndex = 0;
            for (int i = 0; i < modelFeatured.size(); i++) {
                if (modelFeatured.get(i).getId().equals(id) && modelFeatured.get(i).getType().equals(type_album)) {
                    currentIndex = i;
                    break;
                }
            }

            // For tracks t1, t2 and t3, stepping back from t1 at index 0 goes to t3.
            if (currentIndex == 0) {
                id = modelFeatured.get(modelFeatured.size() - 1).getId();
                type_album = modelFeatured.get(modelFeatured.size() - 1).getType();
            } else {
                id = modelFeatured.get(currentIndex - 1).getId();
                type_album = modelFeatured.get(currentIndex - 1).getType();
            }

        } else {
            id = modelFeatured.get(modelFeatured.size() - 1).getId();
        }

        autoplay = true;
        check(id);
    }

    @Override
    public synchronized void playClicked() {
        durationHandler.removeCallbacks(updateSeekBarTime);

        // The field type comes from the intent. A video opens MoviePlayerActivity with the last
        // loaded link instead of playing here.
        if (type.equals("video")) {

            Intent movie = new Intent(G.context, MoviePlayerActivity.class);
            movie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle bundle = new Bundle();
            bundle.putString("link", url_music);

            movie.putExtras(bundle);
            startActivity(movie);

        } else {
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
}
