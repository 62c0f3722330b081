/*
 * Shows one paged list of albums, featured items, music, videos or best items, chosen by the
 * "type" extra, and fills it from a JSON endpoint as the user scrolls. onCreate binds the adapter
 * and layout manager for that type and calls check(1); each scroll listener asks check for the
 * next page, and a swipe refresh calls check(1) again. check sends a Volley GET with type and
 * page, appends each parsed item to the list for the type and notifies its adapter. When
 * G.Connected() returns false, a blocking dialog offers to retry the same page or leave the
 * screen.
 */
package mirivel.admixmusic.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mirivel.admixmusic.Adapter.AlbumAdapter;
import mirivel.admixmusic.Adapter.FeaturedAdapter;
import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.Adapter.VideoAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelAlbum;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;
import mirivel.admixmusic.Utils.EndlessRecyclerViewScrollListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back, img_share;
    RecyclerView rec;
    SwipeRefreshLayout swipeRefreshLayout;
    VideoAdapter videoAdapter;
    AlbumAdapter albumAdapter;
    EndlessRecyclerViewScrollListener scrollListener1;
    FeaturedAdapter featuredAdapter;
    MusicGridAdapter musicGridAdapter, bestGridAdapter;
    /**
     * Five lists exist, but only the one matching type gets an adapter and is filled; a refresh
     * clears all of them.
     */
    List<ModelAlbum> modelAlbum = new ArrayList<>();
    List<ModelMusic> modelFeatured = new ArrayList<>();
    List<ModelMusic> modelMusic = new ArrayList<>();
    List<ModelMusic> modelVideo = new ArrayList<>();
    List<ModelMusic> modelBest = new ArrayList<>();
    TextView txt_title;
    /**
     * Created only for page 0 or 1 and dismissed under that same test in every response path.
     */
    ProgressDialog pd;
    /**
     * Chooses the adapter in onCreate, the list each response fills, and the type parameter of
     * every request.
     */
    String type = "";
    /**
     * Held as a field so the retry listener can dismiss the dialog it belongs to; each AlertDialog
     * call replaces it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // type is read from the launching intent's extras before anything else, since the switch
        // below and every request depend on it.
        type = getIntent().getExtras().getString("type");
        img_back = findViewById(R.id.img_back);
        img_share = findViewById(R.id.img_share);
        rec = findViewById(R.id.recycler_view1);
        txt_title = findViewById(R.id.txt_title);
        swipeRefreshLayout = findViewById(R.id.swiplayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        // A swipe refresh reloads from page 1; because the layout is still refreshing when check
        // runs, check empties the lists first.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                            check(1);

                    }
                });

        // Each case pairs one list with its adapter and layout manager: albums and featured use a
        // vertical list, the other three a three-column grid, and the scroll tuning after the
        // adapter is the same in all five.
        switch (type) {
            case "album":
                txt_title.setText(getResources().getString(R.string.album));
                albumAdapter = new AlbumAdapter(this, modelAlbum);

                LinearLayoutManager mgr = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                rec.setLayoutManager(mgr);
                scrollListener1 = new EndlessRecyclerViewScrollListener(mgr) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                        // next page, 10 items per page
                        int pages = (int) Math.ceil((modelAlbum.size() / 10f)) + 1;

                        check(pages);

                    }
                };
                rec.addOnScrollListener(scrollListener1);
                rec.setAdapter(albumAdapter);
                rec.setNestedScrollingEnabled(false);
                // Tells RecyclerView that adapter changes do not change its own size, so it can
                // skip re-measuring itself on each notify.
                rec.setHasFixedSize(true);
                // Keeps up to 20 off-screen item views bound so scrolling back does not rebind
                // them.
                rec.setItemViewCacheSize(20);
                rec.setDrawingCacheEnabled(true);
                rec.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                break;
            case "featured":
                txt_title.setText(getResources().getString(R.string.featured));
                featuredAdapter = new FeaturedAdapter(this, modelFeatured);

                LinearLayoutManager mgr1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                rec.setLayoutManager(mgr1);
                scrollListener1 = new EndlessRecyclerViewScrollListener(mgr1) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {


                        // Same page rule counted on modelFeatured; after a refresh empties it,
                        // ceil(0)+1 gives page 1.
                        int pages = (int) Math.ceil((modelFeatured.size() / 10f)) + 1;

                        check(pages);

                    }
                };
                rec.addOnScrollListener(scrollListener1);
                rec.setAdapter(featuredAdapter);
                rec.setNestedScrollingEnabled(false);
                rec.setHasFixedSize(true);
                rec.setItemViewCacheSize(20);
                rec.setDrawingCacheEnabled(true);
                rec.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                break;
            case "music":
                txt_title.setText(getResources().getString(R.string.music));
                musicGridAdapter = new MusicGridAdapter(this, modelMusic);

                GridLayoutManager mgr2 = new GridLayoutManager(this, 3);
                rec.setLayoutManager(mgr2);
                scrollListener1 = new EndlessRecyclerViewScrollListener(mgr2) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {


                        int pages = (int) Math.ceil((modelMusic.size() / 10f)) + 1;

                        check(pages);
                    }
                };
                rec.addOnScrollListener(scrollListener1);
                rec.setAdapter(musicGridAdapter);
                rec.setNestedScrollingEnabled(false);
                rec.setHasFixedSize(true);
                rec.setItemViewCacheSize(20);
                rec.setDrawingCacheEnabled(true);
                rec.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                break;
            case "video":
                txt_title.setText(getResources().getString(R.string.video));
                videoAdapter = new VideoAdapter(this, modelVideo);

                GridLayoutManager mgr3 = new GridLayoutManager(this, 3);
                rec.setLayoutManager(mgr3);
                scrollListener1 = new EndlessRecyclerViewScrollListener(mgr3) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {


                        int pages = (int) Math.ceil((modelVideo.size() / 10f)) + 1;

                        check(pages);

                    }
                };
                rec.addOnScrollListener(scrollListener1);
                rec.setAdapter(videoAdapter);
                rec.setNestedScrollingEnabled(false);
                rec.setHasFixedSize(true);
                rec.setItemViewCacheSize(20);
                rec.setDrawingCacheEnabled(true);
                rec.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                break;
            case "best":
                txt_title.setText(getResources().getString(R.string.Bests));
                bestGridAdapter = new MusicGridAdapter(this, modelBest);

                GridLayoutManager mgr4 = new GridLayoutManager(this, 3);
                rec.setLayoutManager(mgr4);
                scrollListener1 = new EndlessRecyclerViewScrollListener(mgr4) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {


                        int pages = (int) Math.ceil((modelBest.size() / 10f)) + 1;

                        check(pages);

                    }
                };
                rec.addOnScrollListener(scrollListener1);
                rec.setAdapter(bestGridAdapter);
                rec.setNestedScrollingEnabled(false);
                rec.setHasFixedSize(true);
                rec.setItemViewCacheSize(20);
                rec.setDrawingCacheEnabled(true);
                rec.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                break;
        }
        // Initial load; page 1 is the case that shows the progress dialog.
        check(1);


        img_back.setOnClickListener(this);
        img_share.setOnClickListener(this);
    }

    // Loads one page of items for the current type; the first page shows a progress dialog
    public void check(int pages) {

        // Offline, nothing is queued; the else branch stops any refresh spinner and shows the
        // retry dialog instead.
        if (G.Connected()) {
            // Only the first page shows a progress dialog, so later pages load silently behind the
            // scroll.
            if (pages == 0 || pages == 1) {
                pd = new ProgressDialog(this);
                pd.setMessage("لطفا منتظر بمانید");
                pd.show();
            }
            // True when the call came from a swipe refresh; clearing every list and notifying the
            // current adapter before the request makes page 1 replace the old items instead of
            // being appended to them.
            if (swipeRefreshLayout.isRefreshing()) {
                modelBest.clear();
                modelVideo.clear();
                modelMusic.clear();
                modelAlbum.clear();
                modelFeatured.clear();
                rec.getAdapter().notifyDataSetChanged();
            }
            RequestQueue queue = G.queue;
            // The request carries type and page as query parameters and expects a JSON array of
            // items in reply.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&type=" + type + "&task=load_more&page=" + pages,
                    response -> {

                        try {

                            // A reply that is not a JSON array, or an item missing pid, pic,
                            // artist or song, throws JSONException; items parsed before it stay in
                            // the list and the catch only clears the loading indicators.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                int pid = object.getInt("pid");
                                String pic = object.getString("pic");
                                String des = object.getString("artist");
                                String title = object.getString("song");

                                // Each item goes only into the list for the current type, and its
                                // adapter is notified after every item rather than once per page.
                                switch (type) {
                                    case "album":

                                        // first image goes to pic1, the last of the rest to pic2
                                        JSONArray img = object.getJSONArray("imgs");
                                        String pic1 = "";
                                        String pic2 = "";

                                        // With three images, j=0 sets pic1, then j=1 and j=2 each
                                        // overwrite pic2, leaving the third; with one image pic2
                                        // stays empty.
                                        for (int j = 0; j < img.length(); j++) {
                                            JSONObject c = img.getJSONObject(j);

                                            String pic4 = c.getString("pic");
                                            if (j == 0) {
                                                pic1 = pic4;
                                            } else {
                                                pic2 = pic4;
                                            }

                                        }

                                        modelAlbum.add(new ModelAlbum(String.valueOf(pid), title, des, pic, pic1, pic2, ""));
                                        albumAdapter.notifyDataSetChanged();


                                        break;
                                    case "featured":

                                        modelFeatured.add(new ModelMusic(String.valueOf(pid), title, des, pic));
                                        featuredAdapter.notifyDataSetChanged();

                                        break;
                                    case "music":

                                        modelMusic.add(new ModelMusic(String.valueOf(pid), title, des, pic));
                                        musicGridAdapter.notifyDataSetChanged();

                                        break;
                                    case "video":
                                        modelVideo.add(new ModelMusic(String.valueOf(pid), title, des, pic));
                                        videoAdapter.notifyDataSetChanged();

                                        break;
                                    case "best":
                                        modelBest.add(new ModelMusic(String.valueOf(pid), title, des, pic));
                                        bestGridAdapter.notifyDataSetChanged();

                                        break;
                                }

                            }
                            // Only the first page opened pd, so only it closes it here.
                            if (pages == 0 || pages == 1) {
                                pd.dismiss();
                            }
                            // Ends the swipe spinner once the refreshed first page has been
                            // appended.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (pages == 0 || pages == 1) {
                                pd.dismiss();
                            }
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                    }, error -> {
                // A Volley network or server error ends the same way as a parse failure:
                // indicators are cleared, with no retry and no message.
                if (pages == 0 || pages == 1) {
                    pd.dismiss();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            });
            // Volley's response cache is off, so every page, including a refreshed page 1, is
            // fetched from the server.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);

        } else {
            // Stops the spinner even though nothing loaded, so it does not keep running behind the
            // dialog.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Passing the page on makes retry ask for the same page that could not be loaded.
            AlertDialog(pages);

        }
    }



    /**
     * Builds a non-cancelable warning dialog from dialog_warning: close finishes the activity,
     * retry dismisses the dialog and calls check again with the given page, which can show this
     * dialog again while still offline.
     */
    private void AlertDialog(int page) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_warning, null);

        AppCompatButton close = view.findViewById(R.id.bt_close);
        AppCompatButton retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);
        builder.setView(view);
        dialog = builder.create();
        // The animation style and transparent background are set on the created dialog's window
        // before show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        close.setText("خروج");
        close.setOnClickListener(view12 -> finish());

        retry.setOnClickListener(view1 -> {

            dialog.dismiss();
            check(page);

        });

        // Back presses and outside taps are ignored, so the user has to choose close or retry.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets ViewPump intercept inflation for this activity; it runs before onCreate inflates
        // the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only back and share are registered here; the list items handle their own taps through
        // their adapters.
        switch (view.getId()) {
            case R.id.img_back:

                finish();

                break;

            case R.id.img_share:

                // Any exception thrown while building or starting the share is caught and ignored,
                // so a failed share gives the user no feedback.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SampleMusic");

                    // The text is a direct download line followed by a store line, each link
                    // ending in the package name string appended to its base URL.
                    String shareText = "Direct Link download" + "\n";
                    String link = "https://music.example/app" + "mirivel.admixmusic";


                    shareText += link;


                    String shareLink = "\nAvailable on the Google Play"
                            + "\n" + "https://play.google.com/store/apps/details?id=" + "mirivel.admixmusic";

                    shareText += shareLink;

                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The chooser lets the user pick which app receives the shared text.
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception ex) {
                }

                break;


        }
    }



}
