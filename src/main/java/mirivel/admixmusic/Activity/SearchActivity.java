/*
 * Takes a query from the search field's IME search action and fetches matching posts with a GET on
 * the app-wide Volley queue. It rebuilds modelMusic, the same list the three-column grid adapter
 * displays. The list object is made once and only cleared and refilled, because the adapter holds
 * that reference. A progress dialog covers each request. With no network, a dialog that cannot be
 * cancelled offers to retry the same query.
 */
package mirivel.admixmusic.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.Adapter.MusicGridAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelMusic;
import mirivel.admixmusic.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the posts by a query and shows the matches in a grid; a tapped item opens the player.
 */
public class SearchActivity extends AppCompatActivity {

    ImageView img_back;
    EditText edt_search;
    RecyclerView rec;
    MusicGridAdapter musicGridAdapter;
    /**
     * The adapter shares this instance, so change its contents and then notify; assigning a new
     * list would leave the grid showing the old one.
     */
    List<ModelMusic> modelMusic = new ArrayList<>();
    ProgressDialog pd;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        img_back = findViewById(R.id.img_back);
        edt_search = findViewById(R.id.edt_search);
        rec = findViewById(R.id.recycler_view1);

        edt_search.setTypeface(G.font);
        musicGridAdapter = new MusicGridAdapter(this, modelMusic);
        rec.setLayoutManager(new GridLayoutManager(this, 3));
        rec.setAdapter(musicGridAdapter);

        // Only IME_ACTION_SEARCH starts a search and consumes the event. Returning false for other
        // actions leaves them to the default handling.
        edt_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed, so "  rock " searches "rock". An empty query still sends a
                // request.
                check(edt_search.getText().toString().trim());
                return true;
            }
            return false;
        });
        img_back.setOnClickListener(v -> finish());
    }

    /**
     * Percent-encodes the query so spaces and non-ASCII letters survive in the URL, e.g. "a b"
     * becomes "a+b". Java always supports UTF-8, so the fallback to the raw value does not run in
     * practice.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sends the request only when G.Connected() finds a connected network. Otherwise the retry
     * dialog calls check again with the same query, so the loop repeats until the user connects or
     * cancels.
     */
    public void check(String query) {
        if (G.Connected()) {
            // A new progress dialog is made and stored in pd on each call, and both callbacks
            // dismiss it.
            pd = new ProgressDialog(this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();
            RequestQueue queue = G.queue;
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=search&q=" + encode(query),
                    response -> {
                        pd.dismiss();
                        // Clearing first makes each search replace the previous results. If
                        // parsing throws midway, the rows parsed before the bad entry stay and are
                        // still shown.
                        modelMusic.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each entry needs "pid", "pic", "artist" and "song". A missing
                                // key throws and ends the loop at that entry.
                                int pid = object.getInt("pid");
                                String pic = object.getString("pic");
                                String artist = object.getString("artist");
                                String title = object.getString("song");
                                modelMusic.add(new ModelMusic(String.valueOf(pid), title, artist, pic));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        musicGridAdapter.notifyDataSetChanged();
                    }, error -> pd.dismiss());
            // Without the cache, a repeated query fetches fresh results instead of Volley's stored
            // response.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);
        } else {
            AlertDialog(query);
        }
    }

    private void AlertDialog(String query) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        AppCompatButton close = view.findViewById(R.id.bt_close);
        AppCompatButton retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);
        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent window background lets the inflated warning layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        close.setText("لغو");
        close.setOnClickListener(v -> dialog.dismiss());
        retry.setOnClickListener(v -> {
            dialog.dismiss();
            check(query);
        });
        // The dialog cannot be cancelled with back or an outside tap; only close or retry dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
