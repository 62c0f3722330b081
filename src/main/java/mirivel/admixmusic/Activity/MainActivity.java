/*
 * Builds a home screen with six content sections (slider, featured, music, albums, videos, best),
 * all parsed from one JSON response, plus a side drawer, pull-to-refresh and an exit bottom sheet.
 * onCreate wires the views and adapters, then renders the response text cached in default shared
 * preferences under "music" through check(). refresh() fetches a new copy with Volley, stores it
 * under the same key, and runs check() again. The six lists belong to this activity and are handed
 * to the adapters once; check() clears and refills them in place and then notifies the adapters. A
 * refresh while offline opens a retry dialog, and a single onClick sends the section cards and
 * drawer entries to ListActivity with a "type" extra.
 */
package mirivel.admixmusic.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mirivel.admixmusic.Adapter.AlbumAdapter;
import mirivel.admixmusic.Adapter.FeaturedAdapter;
import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.Adapter.SliderAdapter;
import mirivel.admixmusic.Adapter.VideoAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Library.AdvanceDrawerLayout;
import mirivel.admixmusic.Modal.ModelAlbum;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.Modal.ModelSlider;
import mirivel.admixmusic.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so every clickable view registered in onCreate is routed
 * through the one onClick switch at the end of the class.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView rec_slider, rec_featured, rec_music, rec_albums, rec_video, rec_bests;
    TextView txt_featured, txt_music, txt_albums, txt_video, txt_bests;
    /**
     * The five "more" cards map one-to-one to the featured, music, album, video and best lists in
     * onClick, in that order.
     */
    CardView card_more1, card_more2, card_more3, card_more4, card_more5;
    /**
     * Drawer entries; each one closes the drawer before launching its screen.
     */
    ConstraintLayout csMusic, csAlbum, csVideo, csBest, csCall;
    SliderAdapter sliderAdapter;
    MusicGridAdapter musicGridAdapter, bestGridAdapter;
    FeaturedAdapter featuredAdapter;
    AlbumAdapter albumAdapter;
    VideoAdapter videoAdapter;

    AdvanceDrawerLayout drawerLayout;
    ImageView img_menu, img_search;

    private AlertDialog dialog;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The six model lists are created once and never reassigned; check() only clears and refills
     * them, so the adapters built in onCreate keep working on the same list objects.
     */
    List<ModelMusic> modelMusics = new ArrayList<>();
    List<ModelMusic> modelBest = new ArrayList<>();
    List<ModelMusic> modelFeatured = new ArrayList<>();
    List<ModelAlbum> modelAlbum = new ArrayList<>();
    List<ModelSlider> modelSlider = new ArrayList<>();
    List<ModelMusic> modelVideo = new ArrayList<>();
    /**
     * Assigned in onCreate and assigned again inside refresh()'s success callback before the
     * response is written.
     */
    SharedPreferences preferences;
    /**
     * Persistent bottom sheet view from the layout; its behavior is only read and collapsed before
     * the exit dialog appears.
     */
    private View bottom_sheet;
    private BottomSheetBehavior mBehavior;
    /**
     * Holds the exit dialog while it is showing; the dismiss listener sets it back to null.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Raw JSON text that check() parses; it comes from the preference cache in onCreate and from
     * the network response in refresh().
     */
    String s_music = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_main);

        // Subscribes to this push topic on every onCreate, before any view setup.
        FirebaseMessaging.getInstance().subscribeToTopic("Admixmusic");

        img_menu = findViewById(R.id.img_menu);
        img_search = findViewById(R.id.img_search);
        rec_slider = findViewById(R.id.rec_slider);
        rec_featured = findViewById(R.id.rec_featured);
        rec_music = findViewById(R.id.rec_music);
        rec_albums = findViewById(R.id.rec_albums);
        rec_video = findViewById(R.id.rec_video);
        rec_bests = findViewById(R.id.rec_bests);
        swipeRefreshLayout = findViewById(R.id.swiplayout);
        csMusic = findViewById(R.id.csMusic);
        csVideo = findViewById(R.id.csVideo);
        csAlbum = findViewById(R.id.csAlbum);
        csBest = findViewById(R.id.csBest);
        csCall = findViewById(R.id.csCall);
        card_more1 = findViewById(R.id.card_more1);
        card_more2 = findViewById(R.id.card_more2);
        card_more3 = findViewById(R.id.card_more3);
        card_more4 = findViewById(R.id.card_more4);
        card_more5 = findViewById(R.id.card_more5);
        txt_featured = findViewById(R.id.txt_featured);
        txt_music = findViewById(R.id.txt_music);
        txt_albums = findViewById(R.id.txt_albums);
        txt_video = findViewById(R.id.txt_video);
        txt_bests = findViewById(R.id.txt_bests);

        drawerLayout = findViewById(R.id.drawer_layout);

        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        drawerLayout.useCustomBehavior(Gravity.START); //assign start view a specific behavior (similar to "use_custom_behavior" attribute)
        drawerLayout.setRadius(Gravity.START, 30); //set start container's corner radius (dimension)
        // Makes sure the start drawer begins closed once the custom behavior is applied.
        drawerLayout.closeDrawer(Gravity.START);
        drawerLayout.setViewElevation(Gravity.START, 20); //set start view elevation (dimension)
        drawerLayout.setViewScale(Gravity.START, 0.9f); //set start view scale


        // All five section headers share the same typeface in bold.
        txt_featured.setTypeface(G.font, Typeface.BOLD);
        txt_music.setTypeface(G.font, Typeface.BOLD);
        txt_albums.setTypeface(G.font, Typeface.BOLD);
        txt_video.setTypeface(G.font, Typeface.BOLD);
        txt_bests.setTypeface(G.font, Typeface.BOLD);

        preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        // Reads the response cached by refresh(), shared under the same "music" key. onCreate
        // renders from this cache and does not fetch.
        s_music = preferences.getString("music", "");

        // Each adapter gets its own list; musicGridAdapter and bestGridAdapter are the same
        // adapter type over different lists.
        musicGridAdapter = new MusicGridAdapter(MainActivity.this, modelMusics);
        bestGridAdapter = new MusicGridAdapter(MainActivity.this, modelBest);
        featuredAdapter = new FeaturedAdapter(MainActivity.this, modelFeatured);
        albumAdapter = new AlbumAdapter(MainActivity.this, modelAlbum);
        sliderAdapter = new SliderAdapter(MainActivity.this, modelSlider);
        videoAdapter = new VideoAdapter(MainActivity.this, modelVideo);


        rec_albums.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
        rec_albums.setAdapter(albumAdapter);
        // Turning off nested scrolling lets the outer scrolling layout move these lists together
        // instead of each list scrolling on its own.
        rec_albums.setNestedScrollingEnabled(false);
        rec_albums.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views before recycling them, which cuts rebinding when
        // the user scrolls back.
        rec_albums.setItemViewCacheSize(20);
        rec_albums.setDrawingCacheEnabled(true);
        rec_albums.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        rec_featured.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
        rec_featured.setAdapter(featuredAdapter);
        rec_featured.setNestedScrollingEnabled(false);
        rec_featured.setHasFixedSize(true);
        rec_featured.setItemViewCacheSize(20);
        rec_featured.setDrawingCacheEnabled(true);
        rec_featured.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The slider scrolls horizontally. The PagerSnapHelper below makes it settle on one item
        // per swipe.
        rec_slider.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        rec_slider.setAdapter(sliderAdapter);
        rec_slider.setNestedScrollingEnabled(false);
        rec_slider.setHasFixedSize(true);
        rec_slider.setItemViewCacheSize(20);
        rec_slider.setDrawingCacheEnabled(true);
        rec_slider.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(rec_slider);

        // Three-column grid; for example, 7 music items lay out as rows of 3, 3 and 1.
        rec_music.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        rec_music.setAdapter(musicGridAdapter);
        rec_music.setNestedScrollingEnabled(false);
        rec_music.setHasFixedSize(true);
        rec_music.setItemViewCacheSize(20);
        rec_music.setDrawingCacheEnabled(true);
        rec_music.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        rec_video.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        rec_video.setAdapter(videoAdapter);
        rec_video.setNestedScrollingEnabled(false);
        rec_video.setHasFixedSize(true);
        rec_video.setItemViewCacheSize(20);
        rec_video.setDrawingCacheEnabled(true);
        rec_video.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        rec_bests.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        rec_bests.setAdapter(bestGridAdapter);
        rec_bests.setNestedScrollingEnabled(false);
        rec_bests.setHasFixedSize(true);
        rec_bests.setItemViewCacheSize(20);
        rec_bests.setDrawingCacheEnabled(true);
        rec_bests.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        // A pull-to-refresh gesture calls refresh(), which is the only network fetch in this
        // activity; the spinner stops in check() or in the error and offline branches.
        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        // Renders the cached response before any click listener is attached, so the sections fill
        // from the cache as soon as the screen is built.
        check();
        card_more1.setOnClickListener(this);
        card_more2.setOnClickListener(this);
        card_more3.setOnClickListener(this);
        card_more4.setOnClickListener(this);
        card_more5.setOnClickListener(this);
        img_menu.setOnClickListener(this);
        img_search.setOnClickListener(this);
        csMusic.setOnClickListener(this);
        csAlbum.setOnClickListener(this);
        csBest.setOnClickListener(this);
        csCall.setOnClickListener(this);
        csVideo.setOnClickListener(this);


    }

    /**
     * Builds a new exit sheet on each call, with a power button and two social links.
     */
    private void showBottomSheetDialog() {
        // Shows the exit bottom sheet
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.bottom_exit, null);
        ImageView img_instagram = view.findViewById(R.id.img_instagram);
        ImageView img_telegram = view.findViewById(R.id.img_telegram);
        ImageView img_off = view.findViewById(R.id.img_off);
        // The power button ends the app's own process, looked up by its pid.
        img_off.setOnClickListener(v -> {
            android.os.Process.killProcess(android.os.Process.myPid());
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        });
        img_telegram.setOnClickListener(v -> {
            // Opens the channel link only when the package check passes; otherwise it shows a
            // short toast and stays on the sheet.
            if (G.isAppAvailable(getApplicationContext(), "org.telegram.messenger")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/example_channel")));
            } else
                Toast.makeText(this, "تلگرام بر روی دستگاه شما نصب نیست", Toast.LENGTH_SHORT).show();
        });
        img_instagram.setOnClickListener(v -> {
            Uri uri = Uri.parse("http://instagram.com/_u/example_channel");
            Intent instagram = new Intent(Intent.ACTION_VIEW, uri);

            // Pinning the package makes the first attempt open the Instagram app directly.
            instagram.setPackage("com.instagram.android");

            try {
                startActivity(instagram);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/example_channel")));
            }
        });
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        // Tapping outside the sheet dismisses it, and that runs the dismiss listener below.
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        // Adds the translucent status bar flag only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // The listener is attached after show(); it clears the field when the sheet closes by any
        // route.
        mBottomSheetDialog.setOnDismissListener(dialog -> {
            mBottomSheetDialog = null;
        });
    }

    /**
     * Back closes an open start drawer first; otherwise it opens the exit sheet.
     * super.onBackPressed is never called, so Back alone never finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else
            showBottomSheetDialog();
    }

    /**
     * Called from pull-to-refresh and from the retry button of the offline dialog. When
     * G.Connected() is false, no request is made.
     */
    public void refresh() {
        if (G.Connected()) {

            RequestQueue queue = G.queue;
            // Asks for the home payload with a GET. The success callback runs the whole
            // cache-and-render path, and the error callback only stops the spinner, so the
            // sections on screen keep their previous data when a fetch fails.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&type=music&task=index", response -> {
                preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                SharedPreferences.Editor editor = preferences.edit();
                // Stores the raw response under the same "music" key that onCreate reads, so the
                // next launch renders this copy without fetching.
                editor.putString("music", response);
                // apply() writes in the background; check() then runs from s_music in memory and
                // does not wait for the write.
                editor.apply();
                s_music = response;
                // Re-parsing also stops the spinner, because check() ends with the same
                // isRefreshing guard.
                check();
            }, error -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            // Turns off Volley's response cache for this request, so each refresh goes to the
            // network; the only copy kept is the preference entry.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);
        } else {
            // Offline: stop the spinner so it does not keep turning, then show the retry dialog.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            AlertDialog();
        }
    }

    /**
     * Rebuilds every section from the raw JSON in s_music. All six lists are cleared first, and
     * every section key must be present (even if empty), because a missing key or bad field throws
     * and stops the parse at that point. Sections parsed before the failure stay filled, and the
     * adapters are notified and the spinner stopped all the same.
     */
    public void check() {
        // Clearing before parsing means any failure below leaves a section empty rather than
        // showing old items next to new ones.
        modelSlider.clear();
        modelMusics.clear();
        modelBest.clear();
        modelFeatured.clear();
        modelVideo.clear();
        modelAlbum.clear();
        try {
            // Sections are read in a fixed order: slider, specials, musics, album, videos, best.
            // If "album" were missing, slider, featured and music would be filled and album, video
            // and best left empty.
            JSONObject jsonObject = new JSONObject(s_music);
            JSONArray jsonArray = jsonObject.getJSONArray("slider");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject xx = jsonArray.getJSONObject(i);
                // getInt turns the id into a number, and String.valueOf turns it back into text,
                // so a pid of 42 reaches the model as "42".
                int pid = xx.getInt("pid");
                String aPic = xx.getString("pic");
                // Slider entries use title_1 and title_2 instead of artist and song. title_2 goes
                // in as the second constructor argument, as "song" does in the other sections, and
                // the extra "cover" goes last.
                String aArtist = xx.getString("title_1");
                String aSong = xx.getString("title_2");
                String aCover = xx.getString("cover");
                modelSlider.add(new ModelSlider(String.valueOf(pid), aSong, aArtist, aPic, aCover));
            }

            // The "specials" array feeds the featured list and its adapter.
            JSONArray jsonArray0 = jsonObject.getJSONArray("specials");
            for (int i = 0; i < jsonArray0.length(); i++) {
                JSONObject xx = jsonArray0.getJSONObject(i);
                int pid = xx.getInt("pid");
                String aPic = xx.getString("pic");
                // The JSON "song" value goes in as the second constructor argument and "artist"
                // as the third. The same order is used in every ModelMusic section.
                String aArtist = xx.getString("artist");
                String aSong = xx.getString("song");
                modelFeatured.add(new ModelMusic(String.valueOf(pid), aSong, aArtist, aPic));
            }

            JSONArray jsonArray1 = jsonObject.getJSONArray("musics");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject xx = jsonArray1.getJSONObject(i);
                int pid = xx.getInt("pid");
                String aPic = xx.getString("pic");
                String aArtist = xx.getString("artist");
                String aSong = xx.getString("song");
                modelMusics.add(new ModelMusic(String.valueOf(pid), aSong, aArtist, aPic));
            }

            JSONArray jsonArray2 = jsonObject.getJSONArray("album");
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject xx = jsonArray2.getJSONObject(i);
                int pid = xx.getInt("pid");
                String aPic = xx.getString("pic");
                String aArtist = xx.getString("artist");
                String aSong = xx.getString("song");
                // Each album must have an "imgs" array, even an empty one, or getJSONArray throws
                // and parsing stops here.
                JSONArray nJson = xx.getJSONArray("imgs");
                String Pic1 = "";
                String Pic2 = "";
                // Index 0 fills Pic1 and each later entry overwrites Pic2, so Pic2 ends as the
                // last image. With images a, b, c the result is Pic1 = a and Pic2 = c; with one
                // image Pic2 keeps its initial value; with none both do.
                for (int j = 0; j < nJson.length(); j++) {
                    JSONObject jsonObject1 = nJson.getJSONObject(j);
                    String aPic2 = jsonObject1.getString("pic");
                    if (j == 0) {
                        Pic1 = aPic2;
                    } else
                        Pic2 = aPic2;
                }
                // The last argument is always passed as an empty string; nothing in this response
                // fills it.
                modelAlbum.add(new ModelAlbum(String.valueOf(pid), aSong, aArtist, aPic, Pic1, Pic2, ""));
            }

            // Videos use the same ModelMusic shape and field names as the music sections, but they
            // feed the video grid's adapter.
            JSONArray jsonArray3 = jsonObject.getJSONArray("videos");
            for (int i = 0; i < jsonArray3.length(); i++) {
                JSONObject xx = jsonArray3.getJSONObject(i);
                int pid = xx.getInt("pid");
                String aPic = xx.getString("pic");
                String aArtist = xx.getString("artist");
                String aSong = xx.getString("song");
                modelVideo.add(new ModelMusic(String.valueOf(pid), aSong, aArtist, aPic));
            }

            JSONArray jsonArray4 = jsonObject.getJSONArray("best");
            for (int i = 0; i < jsonArray4.length(); i++) {
                JSONObject xx = jsonArray4.getJSONObject(i);
                int pid = xx.getInt("pid");
                String aPic = xx.getString("pic");
                String aArtist = xx.getString("artist");
                String aSong = xx.getString("song");
                modelBest.add(new ModelMusic(String.valueOf(pid), aSong, aArtist, aPic));
            }

            // On a full parse the adapters are notified once, after all six sections are rebuilt.
            musicGridAdapter.notifyDataSetChanged();
            featuredAdapter.notifyDataSetChanged();
            albumAdapter.notifyDataSetChanged();
            sliderAdapter.notifyDataSetChanged();
            videoAdapter.notifyDataSetChanged();
            bestGridAdapter.notifyDataSetChanged();
            // The guard lets calls made outside a refresh, such as the one in onCreate, skip
            // setRefreshing entirely.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (
                JSONException e) {
            // The catch branch repeats every notification, so the cleared or partly refilled lists
            // are drawn instead of the views still showing rows for items that were removed.
            e.printStackTrace();
            musicGridAdapter.notifyDataSetChanged();
            featuredAdapter.notifyDataSetChanged();
            albumAdapter.notifyDataSetChanged();
            sliderAdapter.notifyDataSetChanged();
            videoAdapter.notifyDataSetChanged();
            bestGridAdapter.notifyDataSetChanged();
            // Ending the spinner here too means a malformed response still stops the refresh
            // animation.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Builds a fresh warning dialog on each call and replaces the dialog field. Retry dismisses it
     * and calls refresh() again, which can open a new one if the device is still offline.
     */
    private void AlertDialog() {

        // The dialog uses a custom layout, so the builder's own title and buttons are not used.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        AppCompatButton bt_close = dialogView.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = dialogView.findViewById(R.id.bt_retry);
        TextView content = dialogView.findViewById(R.id.content);

        builder.setView(dialogView);
        // Each call replaces the dialog field. The button lambdas read the field when they are
        // clicked, so they act on whichever dialog was built last.
        dialog = builder.create();
        // Window animation and background are changed after create() and before show(), because
        // getWindow() is used only once the dialog object exists.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("لغو");


        // Close only dismisses the dialog; the sections keep whatever data check() last produced.
        bt_close.setOnClickListener(view1 -> dialog.dismiss());

        bt_retry.setOnClickListener(view1 -> {
            // Dismissing before calling refresh() means a retry while still offline closes this
            // dialog before refresh() builds the next one.
            dialog.dismiss();
            refresh();

        });
        // Not cancelable, so Back and outside taps do nothing; only the two buttons close the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Wraps the base context with ViewPump so views inflated by this activity go through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Each case matches one view registered in onCreate; ids with no case fall through without
        // doing anything.
        switch (v.getId()) {
            // The five section cards each open ListActivity with a "type" extra that names their
            // section: featured, music, album, video or best.
            case R.id.card_more1:
                Intent featuredList = new Intent(MainActivity.this, ListActivity.class);
                // Each list launch sets FLAG_ACTIVITY_NEW_TASK, so ListActivity is started with
                // that flag no matter which card or entry opened it.
                featuredList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle featuredExtras = new Bundle();
                featuredExtras.putString("type", "featured");
                featuredList.putExtras(featuredExtras);
                startActivity(featuredList);
                break;
            case R.id.card_more2:
                Intent musicList = new Intent(MainActivity.this, ListActivity.class);
                musicList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle musicExtras = new Bundle();
                musicExtras.putString("type", "music");
                musicList.putExtras(musicExtras);
                startActivity(musicList);
                break;
            case R.id.card_more3:
                Intent albumList = new Intent(MainActivity.this, ListActivity.class);
                albumList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle albumExtras = new Bundle();
                albumExtras.putString("type", "album");
                albumList.putExtras(albumExtras);
                startActivity(albumList);
                break;
            case R.id.card_more4:
                Intent videoList = new Intent(MainActivity.this, ListActivity.class);
                videoList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle videoExtras = new Bundle();
                videoExtras.putString("type", "video");
                videoList.putExtras(videoExtras);
                startActivity(videoList);
                break;
            case R.id.card_more5:
                Intent bestList = new Intent(MainActivity.this, ListActivity.class);
                bestList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bestExtras = new Bundle();
                bestExtras.putString("type", "best");
                bestList.putExtras(bestExtras);
                startActivity(bestList);
                break;
            case R.id.img_menu:
                // The menu icon toggles the start drawer, using the same open check that
                // onBackPressed uses.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else
                    drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.img_search:
                // Search opens with no extras.
                startActivity(new Intent(this, SearchActivity.class));
                break;

            // Drawer entries send the same "type" values as the matching cards; csMusic and
            // card_more2 both open ListActivity with "music". Unlike the cards, each entry closes
            // the drawer first.
            case R.id.csMusic:
                drawerLayout.closeDrawer(Gravity.START);
                Intent musicEntry = new Intent(MainActivity.this, ListActivity.class);
                musicEntry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle musicEntryExtras = new Bundle();
                musicEntryExtras.putString("type", "music");
                musicEntry.putExtras(musicEntryExtras);
                startActivity(musicEntry);
                break;
            case R.id.csAlbum:
                drawerLayout.closeDrawer(Gravity.START);
                Intent albumEntry = new Intent(MainActivity.this, ListActivity.class);
                albumEntry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle albumEntryExtras = new Bundle();
                albumEntryExtras.putString("type", "album");
                albumEntry.putExtras(albumEntryExtras);
                startActivity(albumEntry);
                break;
            case R.id.csVideo:
                drawerLayout.closeDrawer(Gravity.START);
                Intent videoEntry = new Intent(MainActivity.this, ListActivity.class);
                videoEntry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle videoEntryExtras = new Bundle();
                videoEntryExtras.putString("type", "video");
                videoEntry.putExtras(videoEntryExtras);
                startActivity(videoEntry);
                break;
            case R.id.csBest:
                drawerLayout.closeDrawer(Gravity.START);
                Intent bestEntry = new Intent(MainActivity.this, ListActivity.class);
                bestEntry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bestEntryExtras = new Bundle();
                bestEntryExtras.putString("type", "best");
                bestEntry.putExtras(bestEntryExtras);
                startActivity(bestEntry);
                break;
            // The contact entry closes the drawer and opens ContactActivity with a plain intent,
            // without the new-task flag used for the list screens.
            case R.id.csCall:
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(this, ContactActivity.class));
                break;

        }
    }
}
