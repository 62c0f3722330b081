/*
 * Shows one album or track item and its track list. The intent supplies an id, song, artist, cover
 * and a track type, which are shown at once. check() then loads the full item from the server.
 * Every link in the reply goes into modelFeatured, which feeds the adapter. Links whose type
 * equals type_album also add two entries, at 320 and 128 quality, to modelLinks and retitle the
 * header. When there is no connection or the request fails, check() opens a warning dialog that
 * cannot be cancelled, and its retry calls check() again with the same id.
 */
package mirivel.admixmusic.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.Adapter.AlbumFeaturedAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelAlbumFeatured;
import mirivel.admixmusic.Modal.ModelLinks;
import mirivel.admixmusic.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends AppCompatActivity implements View.OnClickListener {


    ImageView img_cover, img_back;
    RecyclerView rec_featured;
    AlbumFeaturedAdapter featuredAdapter;
    /**
     * Handed to the adapter when it is created and changed in place. After each change the list is
     * refreshed with notifyDataSetChanged.
     */
    List<ModelAlbumFeatured> modelFeatured = new ArrayList<>();
    /**
     * Cleared at the start of every check() and refilled with two entries per matching link, in
     * the order 320 then 128.
     */
    List<ModelLinks> modelLinks = new ArrayList<>();
    TextView txt_name, txt_like_number, txt_play_number, txt_featured;
    /**
     * type_album starts as "track_1" but is overwritten from the extras. If the extras have no
     * "type" key, getString returns null. No link's type equals null, so nothing is then added to
     * modelLinks.
     */
    String id = "", startId = "", song = "", artist = "", cover = "", type_album = "track_1";
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);


        Bundle bundle = getIntent().getExtras();
        // Without extras, id and startId both stay "". The first check("") then still counts as a
        // reload of the starting item.
        if (bundle != null) {
            id = bundle.getString("type_id");
            song = bundle.getString("song");
            artist = bundle.getString("artist");
            cover = bundle.getString("cover");
            type_album = bundle.getString("type");
            // startId remembers the starting id so check() can tell a reload of this item from a
            // load of another one.
            startId = id;
        }


        img_cover = findViewById(R.id.img_cover);
        img_back = findViewById(R.id.img_back);
        rec_featured = findViewById(R.id.rec_featured);
        txt_name = findViewById(R.id.txt_name);
        txt_like_number = findViewById(R.id.txt_like_number);
        txt_play_number = findViewById(R.id.txt_play_number);
        txt_featured = findViewById(R.id.txt_featured);


        txt_name.setTypeface(G.font, Typeface.BOLD);
        txt_name.setText(artist + " - " + song);
        // The cover from the intent is shown right away. The cover fetched later by check()
        // updates only the field, not this image.
        Picasso.get().load(cover).noFade().into(img_cover);

        featuredAdapter = new AlbumFeaturedAdapter(this, modelFeatured);
        rec_featured.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_featured.setAdapter(featuredAdapter);
        // Nested scrolling is off, so the list moves with the enclosing scrolling layout instead
        // of scrolling by itself.
        rec_featured.setNestedScrollingEnabled(false);
        rec_featured.setHasFixedSize(true);
        rec_featured.setItemViewCacheSize(20);
        rec_featured.setDrawingCacheEnabled(true);
        rec_featured.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The first load uses the intent id. That id equals startId, so the featured list is
        // cleared before it is filled.
        check(id);

        img_back.setOnClickListener(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Loads item pid and rebuilds the link list. When offline or the request fails it shows a retry
     * dialog that calls check again with the same pid.
     */
    public void check(String pid) {
        modelLinks.clear();
        if (G.Connected()) {

            // Only a reload of the starting item clears the featured list. For any other pid, its
            // tracks are added after the ones already shown. For example, with 3 tracks shown,
            // loading another item with 4 links leaves 7 rows.
            if (pid.equals(startId))
                modelFeatured.clear();

            RequestQueue requestQueue = G.queue;

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=single&pid=" + pid,
                    response -> {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // These fields are overwritten with the server's values, so the
                            // entries built below use the server's cover and artist rather than
                            // those from the intent.
                            cover = jsonObject.getString("cover");
                            artist = jsonObject.getString("artist");
                            song = jsonObject.getString("song");
                            // getString throws JSONException when a key is missing. That sends
                            // control to the catch, skipping the rest of the parse. Entries added
                            // before the throw stay in the lists.
                            String comments = jsonObject.getString("comments");
                            String like = jsonObject.getString("likes");
                            String views = jsonObject.getString("views");
                            String etype = jsonObject.getString("type");
                            String date = jsonObject.getString("date");

                            txt_featured.setText("Tracks");

                            JSONArray links = jsonObject.getJSONArray("links");
                            for (int i = 0; i < links.length(); i++) {
                                JSONObject track = links.getJSONObject(i);

                                String title = track.getString("title");
                                String link320 = track.getString("link_320");
                                String link128 = track.getString("link_128");
                                String type = track.getString("type");

                                // When several links match, each one adds its own pair of entries.
                                // The header ends up showing the title of the last match.
                                if (type.equals(type_album)) {
                                    modelLinks.add(new ModelLinks(title, link320, "320", cover, artist));
                                    modelLinks.add(new ModelLinks(title, link128, "128", cover, artist));
                                    txt_name.setText(artist + " - " + title);
                                }

                                // Every link is added here whether or not it matches, and each
                                // entry carries the pid of the item that was loaded.
                                modelFeatured.add(new ModelAlbumFeatured(pid, title, artist, cover, type));
                            }

                            // The adapter is notified once, after the whole loop, rather than once
                            // per track.
                            featuredAdapter.notifyDataSetChanged();

                            txt_like_number.setText(like);
                            txt_play_number.setText(views);

                        } catch (JSONException e) {
                            // A parse failure is only logged. No dialog is shown, and the screen
                            // keeps its previous contents.
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        // A reply that comes after the user left shows nothing.
                        if (!isFinishing()) AlertDialog(1, pid);
                    }
            );

            // Caching is off, so a retry always contacts the server instead of replaying a stored
            // reply.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else AlertDialog(1, pid);
    }

    /**
     * Offline or failed-request dialog. It can't be cancelled, so the user must either retry or
     * leave the activity. Only mode 1 re-runs check(pid); any other mode just closes the dialog.
     */
    private void AlertDialog(int mode, String pid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);

        builder.setView(view);
        dialog = builder.create();
        // requireNonNull throws if the dialog has no window. The animation style is set before
        // show() so that it applies when the dialog opens.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        // Close leaves the whole activity, not just the dialog.
        bt_close.setOnClickListener(v -> finish());

        bt_retry.setOnClickListener(v -> {
            // The dialog is dismissed before check(pid) runs because check may create a new dialog
            // in the same field.
            dialog.dismiss();
            if (mode == 1) {
                check(pid);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener.
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
