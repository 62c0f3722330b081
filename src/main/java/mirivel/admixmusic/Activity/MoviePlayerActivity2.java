/*
 * Screen code that streams one post's video and handles everything around it. onCreate reads the
 * intent extras, builds the ExoPlayer and calls check, whose Volley reply fills modelLinks and
 * modelFeatured, sets url_music and starts playback. A download starts in the link dialog, passes
 * the storage-access check (or the permission flow and its result handlers), and then reaches
 * AlertDialogResources and downloadFiles. A background thread then polls DownloadManager and
 * writes progress into views that the dialog stored in fields. When G.Connected() is false, check
 * and submitLike open a warning dialog whose retry button repeats the call.
 */
package mirivel.admixmusic.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.Adapter.FeaturedAdapter;
import mirivel.admixmusic.Adapter.LinkAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelLinks;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video from the first link returned for a post id, lists related items, and offers like,
 * comment, link download and volume controls. startId is set once from the intent and never
 * reassigned, so check() treats postId.equals(startId) as "this is the opening item".
 */
public class MoviePlayerActivity2 extends AppCompatActivity implements View.OnClickListener {
    ImageView img_close,img_fullscreen;
    ImageView img_comment;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    ImageView img_download;
    ImageView img_like,img_back,img_voice;
    PlayerView video_view;
    ProgressBar progressbar;
    RecyclerView rec_featured;
    TextView txt_name;
    TextView txt_like_number;
    TextView txt_play_number;
    TextView txt_view_number;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    List<ModelMusic> modelFeatured=new ArrayList<>();
    FeaturedAdapter featuredAdapter;
    List<ModelLinks> modelLinks=new ArrayList<>();
    ProgressDialog pd;
    String filename="";
    Toolbar toolbar;
    /**
     * Static, so every instance shares the last manager assigned in onCreate; the polling thread
     * in downloadFiles reads it.
     */
    static DownloadManager dm;
    /**
     * Id of the most recently enqueued download; the polling thread re-reads this field on each
     * pass rather than capturing it.
     */
    long refid;
    static BroadcastReceiver receiver;
    /**
     * Holds the first link of the latest check reply, and stays empty until a reply with at least
     * one link arrives; the fullscreen handoff passes it on as-is.
     */
    String url_music="";
    // The link row tapped before storage access was asked for; the result handlers download it.
    String url_download="";
    String id="";
    /**
     * Copied from id in onCreate; if there are no extras, both stay "", so check("") still counts
     * as the opening item.
     */
    String startId="";
    String type="";
    private View bottom_sheet;
    String song="";
    String artist="";
    String cover="";
    boolean fullscreen=false;
    /**
     * Start offset in milliseconds, taken from the intent and not updated here, so every check
     * call seeks to the same point (0 when the extra is absent).
     */
    long position=0;

    SimpleExoPlayer player;

    /**
     * The warning dialog last built by AlertDialog; the retry lambda dismisses whichever one this
     * field holds when it is tapped.
     */
    private AlertDialog dialog;
    private AlertDialog downloadDialog,linksDialog;
    /**
     * Bound by AlertDialogResources before each download and updated from the polling thread
     * through runOnUiThread.
     */
    ProgressBar downloadProgress;
    TextView number,  value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player2);

        // Each extra is read independently, so a missing key leaves that field null rather than
        // "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("type_id");
            song = extras.getString("song");
            artist = extras.getString("artist");
            cover = extras.getString("cover");
            type = extras.getString("type");
            position = extras.getLong("position");
            startId = id;
        }

        img_close=findViewById(R.id.img_close);
        img_back=findViewById(R.id.img_back);
        img_like=findViewById(R.id.img_like);
        img_comment=findViewById(R.id.img_comment);
        img_download=findViewById(R.id.img_download);
        img_voice=findViewById(R.id.img_voice);
        toolbar=findViewById(R.id.toolbar);
        rec_featured=findViewById(R.id.rec_featured);
        progressbar=findViewById(R.id.progressbar);

        txt_name=findViewById(R.id.txt_name);
        txt_like_number=findViewById(R.id.txt_like_number);
        txt_play_number=findViewById(R.id.txt_play_number);
        txt_view_number=findViewById(R.id.txt_view_number);

        video_view=findViewById(R.id.player);

        player = new SimpleExoPlayer.Builder(this).build();
        video_view.setPlayer(player);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        // The fullscreen icon is looked up inside the player view's own layout, not the activity
        // layout.
        img_fullscreen=video_view.findViewById(R.id.exo_fullscreen_icon);

        img_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current playback position and the post's details to
                // MoviePlayerActivity and then closes this screen, so playback continues there
                // from the same millisecond.
                Intent i = new Intent(G.context, MoviePlayerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("link", url_music);
                b.putLong("position", player.getCurrentPosition());
                b.putString("type", "video");
                b.putString("song", song);
                b.putString("artist", artist);
                b.putString("cover", cover);
                b.putString("type_id", id);

                i.putExtras(b);
                startActivity(i);

                finish();
            }
        });


        txt_name.setTypeface(G.font, Typeface.BOLD);
        txt_name.setText(artist + " - " +song );
        preferences= PreferenceManager.getDefaultSharedPreferences(G.context);
        editor=preferences.edit();
        featuredAdapter = new FeaturedAdapter(this, modelFeatured);
        rec_featured.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rec_featured.setAdapter(featuredAdapter);
        rec_featured.setNestedScrollingEnabled(false);
        rec_featured.setHasFixedSize(true);
        rec_featured.setItemViewCacheSize(20);
        rec_featured.setDrawingCacheEnabled(true);
        rec_featured.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Starts the network load before dm is assigned; this is fine because dm is only used once
        // a download is started from the link dialog.
        check(id);


        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        img_close.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_download.setOnClickListener(this);
        img_like.setOnClickListener(this);
        img_comment.setOnClickListener(this);
        img_voice.setOnClickListener(this);

    }


    /**
     * Loads post postId from the server and fills the views. The links replace modelLinks
     * completely, and the related list is filled only for the opening id. Playback restarts with
     * the first link at the intent's position. If G.Connected() is false, no request is sent and
     * the warning dialog offers retry with the same postId.
     */
    public void check(String postId) {
        // Old links are cleared first so that index 0 after the reply always comes from this post,
        // never from a previous one.
        modelLinks.clear();
        if (G.Connected()==true){
            // A new progress dialog is created on each call and dismissed on every reply path:
            // success, parse failure and network error.
            pd = new ProgressDialog(this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();
            // The featured list belongs to the opening id. For any other pid it is cleared here
            // and stays empty, because every add below is guarded by the same
            // postId.equals(startId) test.
            if (!postId.equals(startId)) {
                modelFeatured.clear();
            }
            // For postId "42" the query ends in task=single&pid=42; the reply must carry cover,
            // artist, song, comments, likes, views, type, date and links, or getString throws and
            // the error toast is shown.
            String url = G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=single&pid="+postId;
            RequestQueue queue = G.queue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String cover = object.getString("cover");
                                String artist = object.getString("artist");
                                String song = object.getString("song");
                                String comments = object.getString("comments");
                                String likes = object.getString("likes");
                                String views = object.getString("views");
                                String type = object.getString("type");
                                String date = object.getString("date");

                                // Albums list their tracks under links, and each track also
                                // becomes a featured row; other types list related posts under
                                // posts and quality variants under links.
                                if (type.equals("album"))
                                {
                                    JSONArray items = object.getJSONArray("links");

                                    for (int i=0;i<items.length();i++)
                                    {
                                        JSONObject object2 = items.getJSONObject(i);
                                        String title = object2.getString("title");
                                        String link = object2.getString("link");

                                        // Album links get an empty tag and the artist as the last
                                        // argument, while the other branch passes the tag and the
                                        // song.
                                        modelLinks.add(new ModelLinks(title,link,"",cover,artist));
                                        if (postId.equals(startId)) {
                                            // Every track row carries the album's postId, not a
                                            // per-track id, because the links array gives no pid.
                                            modelFeatured.add(new ModelMusic(postId, title, artist, cover));
                                        }
                                    }
                                    featuredAdapter.notifyDataSetChanged();
                                }
                                else {
                                    JSONArray items = object.getJSONArray("posts");

                                    for (int i=0;i<items.length();i++)
                                    {
                                        JSONObject object2 = items.getJSONObject(i);
                                        int pid = object2.getInt("pid");
                                        String pic = object2.getString("pic");
                                        String artist2 = object2.getString("artist");
                                        String song2 = object2.getString("song");

                                        if (postId.equals(startId)) {
                                            // Related posts keep their own pid, converted from the
                                            // JSON int to a string.
                                            modelFeatured.add(new ModelMusic(String.valueOf(pid),song2,artist2,pic));
                                        }
                                    }
                                    JSONArray items2 = object.getJSONArray("links");

                                    for (int i=0;i<items2.length();i++)
                                    {
                                        JSONObject object2 = items2.getJSONObject(i);
                                        String title = object2.getString("title");
                                        String link = object2.getString("link");
                                        String tag = object2.getString("tag");

                                        modelLinks.add(new ModelLinks(title,link,tag,cover,song));
                                    }
                                    featuredAdapter.notifyDataSetChanged();
                                }
                                txt_name.setText(artist + " - " + song );
                                txt_like_number.setText(likes);
                                txt_play_number.setText(views);
                                txt_view_number.setText(date);

                                // The first link is the one played.
                                url_music = modelLinks.get(0).getLink();

                                Uri videouri = Uri.parse(url_music);
                                // The controller is hidden and disabled while the media item is
                                // swapped, then shown again after play() is called.
                                video_view.hideController();
                                video_view.setUseController(false);


                                // setMediaItem replaces whatever was loaded before, so a retry or
                                // a second check does not queue a second item.
                                player.setMediaItem(MediaItem.fromUri(videouri));
                                player.prepare();
                                player.seekTo(position);
                                player.play();

                                video_view.showController();
                                video_view.setUseController(true);
                                pd.dismiss();
                            } catch (JSONException | IndexOutOfBoundsException e) {
                                // A reply without a link to play ends the load as a failed
                                // request does.
                                e.printStackTrace();
                                pd.dismiss();
                                Toast.makeText(MoviePlayerActivity2.this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    pd.dismiss();
                    Toast.makeText(MoviePlayerActivity2.this, "با خطا مواجه شدید دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            });
            // Caching is turned off so that likes and views are fetched fresh on every call.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);

        }else {
            AlertDialog(1,postId);
        }
    }

    /**
     * Sends a like for the field id, which is the id from the intent. The filled-heart icon is set
     * only when the reply parses as JSON and has a result key; the key's value is not checked. A
     * network error changes nothing on screen.
     */
    public void submitLike() {
        if (G.Connected()==true){
            String url = G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=like&pid="+id;
            RequestQueue queue = G.queue;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {

                        JSONObject object = new JSONObject(response);

                        String result = object.getString("result");
                                img_like.setImageResource(R.drawable.ic_round_favorite_24);

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);

        }else {
            // Mode 2 makes the retry button call submitLike again; the empty pid is not used in
            // that mode.
            AlertDialog(2,"");
        }
    }


    /**
     * A modal warning that cannot be cancelled. Close finishes the activity. Retry dismisses it
     * and repeats the failed action: mode 1 calls check(pid), mode 2 calls submitLike, and any
     * other mode only dismisses.
     */
    private void AlertDialog(int mode, String pid) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();

        // The custom window animation and transparent background let the inflated layout supply
        // its own shape.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        bt_close.setOnClickListener(v -> {
            finish();
        });
        bt_retry.setOnClickListener(v -> {
            dialog.dismiss();
            // mode and pid are captured by the lambda, so retry repeats exactly the call that
            // failed, with the same post id.
            if (mode==1) {
                check(pid);
            }else if (mode==2){
                submitLike();
            }
        });

        dialog.setCancelable(false);
        dialog.show();

    }


    /**
     * The inline bottom sheet is collapsed first so that it does not sit under the volume sheet
     * opened by the same tap.
     */
    private void showBottomSheetDialog() {
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getLayoutInflater().inflate(R.layout.bottom_volume, null);
        SeekBar seekBar = view.findViewById(R.id.progress);

        final AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The seek bar uses the music stream's own scale, so with a max of 15 and a current level
        // of 7 the thumb starts at 7 of 15 and each step is one volume step.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        seekBar.setProgress(curVolume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the level without showing the system volume panel; the level
                // changes on every move, not only on release.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent status flag is set only from API 21 up, the first level where that
            // flag is defined.
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The field is cleared on dismiss, so a non-null value means a volume sheet is
                // still on screen.
                mBottomSheetDialog = null;
            }
        });
    }


    /**
     * Lists every link of the current post in a dialog. A tap downloads that row's file, or starts
     * the permission flow first if storage access is missing.
     */
    private void AlertDialogLink() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_link, null);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view1);
        TextView content = dialogView.findViewById(R.id.content);


        LinkAdapter linkAdapter = new LinkAdapter(this, modelLinks);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(linkAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        linkAdapter.notifyDataSetChanged();

        recyclerView.addOnItemTouchListener(new LinkAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new LinkAdapter.ClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view, final int position) {
                if (checkPermission()) {
                    // The file name is everything after the last slash, so a link ending in
                    // /media/track-720.mp4 gives track-720.mp4; this name is what the existence
                    // check and DownloadManager both use.
                    filename = modelLinks.get(position).getLink().substring(modelLinks.get(position).getLink().lastIndexOf("/") + 1);
                    // This path matches the destination set in downloadFiles, which is how an
                    // earlier download is recognised and not started again.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename);
                    if (!file.exists()) {

                        AlertDialogResources(modelLinks.get(position).getLink());


                    } else {
                        Toast.makeText(MoviePlayerActivity2.this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Without storage access, the permission flow runs with request code 1, and
                    // the result handlers download this row from there.
                    url_download = modelLinks.get(position).getLink();
                    requestPermission(1);
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The dialog title depends on the type extra from the intent, not on the type in the
        // server reply.
        if (type.equals("album")){
            content.setText("انتخاب آهنگ");

        }else {
            content.setText("انتخاب کیفیت");
        }

        dialogBuilder.setView(dialogView);
        linksDialog = dialogBuilder.create();

        linksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        linksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        linksDialog.setCancelable(true);
        linksDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();
        if(player.isPlaying()) player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }



    /**
     * Null-guarded, so a second call does nothing; after release the player must not be used
     * again.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation through ViewPump's interceptors for this
        // whole activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the only code requestPermission is called with in this class. After
        // the grant, the download uses the row that was tapped.
        if (requestCode == 1) {
            // An empty result array (an interrupted request) counts as denied; only the first
            // permission's result is checked.
            boolean writeAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (writeAccepted){
                filename = url_download.substring(url_download.lastIndexOf("/") + 1);
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/AdmixMusic/" + filename);
                if (!file.exists()) {

                    AlertDialogResources(url_download);

                } else {
                    Toast.makeText(MoviePlayerActivity2.this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                }

            }else{
                Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_LONG).show();
            }
        }}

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
                        Toast.makeText(MoviePlayerActivity2.this, "قبلا دانلود کرده اید", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(this, "دسترسی را فعال نکردید!", Toast.LENGTH_LONG).show();
                }
            }
        }}

    /**
     * number is passed through as the request code, so the result arrives back in either handler
     * with the same value. From Android R up, this app's all-files-access settings page opens; if
     * starting it throws, the stack trace is printed and nothing else happens. Below R, the
     * runtime dialog asks for both read and write storage at once.
     */
    private void requestPermission(int number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                startActivityForResult(intent,number);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, number);
        }
    }

    /**
     * Both storage permissions must be granted below R; from R up, only all-files access counts.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int readexternalstorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeexternalstorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return readexternalstorage == PackageManager.PERMISSION_GRANTED
                    && writeexternalstorage == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Queues the link with DownloadManager into the app's folder under the public Downloads
     * directory. It then starts a thread that keeps querying the same id until the status is
     * successful or failed, or until the row disappears.
     */
    public void downloadFiles(String returnLink) {
        filename = returnLink.substring(returnLink.lastIndexOf("/") + 1);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(returnLink));
        // Allowed over mobile data and Wi-Fi but not while roaming; the notification shows during
        // the download and stays after it completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        File.separator + "AdmixMusic" + File.separator + filename);
        refid = dm.enqueue(request);

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(refid);

        // This first query only confirms that the row exists; if it is missing, no polling thread
        // is started.
        Cursor cursor = dm.query(q);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        cursor.close();

        // Polls the download status and updates the progress dialog until it finishes or fails
        Thread th = new Thread(new Runnable(){
            @Override
            public void run() {
                boolean downloading = true;
                // Each pass runs a fresh query with a new cursor, so the values shown are the
                // manager's current counts.
                while(downloading){
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(refid);
                    Cursor cursor = dm.query(q);
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        return;
                    }cursor.moveToFirst();
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // On success or failure the flag ends the loop, but this pass still runs the
                    // progress update below once more.
                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        MoviePlayerActivity2.this.runOnUiThread(new Runnable(){
                            public void run() {
                                String message = "دانلود تکمیل شد";
                                Toast.makeText(MoviePlayerActivity2.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                        downloadDialog.dismiss();
                        downloading = false; cursor.close();}
                    else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED){
                        MoviePlayerActivity2.this.runOnUiThread(new Runnable() {
                            public void run() {
                                String message = "با خطا مواجه شدید دوباره تلاش کنید.";
                                Toast.makeText(MoviePlayerActivity2.this, message, Toast.LENGTH_LONG).show();
                            } });
                        downloadDialog.dismiss();
                        downloading = false;
                        cursor.close();
                    }
                    // The 100L multiplier keeps the product in long arithmetic: 25,000,000 bytes
                    // times 100 would overflow an int, while here it gives 25,000,000 × 100 /
                    // 100,000,000 = 25%.
                    final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                    MoviePlayerActivity2.this.runOnUiThread(new Runnable(){
                        @SuppressLint("SetTextI18n")
                        public void run() {
                            // Integer division by one million, so 10,500,000 bytes shows as 10mb.
                            String sizeText = String.valueOf(bytes_total / 1000000) + "mb";
                            value.setText(sizeText);
                            downloadProgress.setProgress(dl_progress);
                            number.setText(dl_progress+"%");
                        }
                    });

                    cursor.close();
                }
            }
        });
        th.start();
    }



    /**
     * The progress views are stored in fields before downloadFiles runs, because the polling
     * thread writes into whatever these fields hold. The dialog cannot be cancelled, so only the
     * polling thread's dismiss on success or failure removes it.
     */
    private void AlertDialogResources(String link) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download, null);

        downloadProgress = dialogView.findViewById(R.id.progress);
        number = dialogView.findViewById(R.id.content);
        value = dialogView.findViewById(R.id.value);

        downloadFiles(link);


        dialogBuilder.setView(dialogView);
        downloadDialog = dialogBuilder.create();

        downloadDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        downloadDialog.setCancelable(false);
        downloadDialog.show();

    }


    @Override
    public void onClick(View v) {

            switch (v.getId()) {
                case R.id.img_close:
                    finish();
                    break;

                case R.id.img_back:
                    finish();
                    break;

                case R.id.img_download:
                    AlertDialogLink();


                    break;

                case R.id.img_voice:
                    showBottomSheetDialog();

                    break;

                case R.id.img_comment:
                    // CommentActivity receives the post id under the key "id", not "type_id" as
                    // used for the player screens.
                    Intent intent = new Intent(this,CommentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("id",id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;

                case R.id.img_like:
                submitLike();
                    break;
            }

    }
}
