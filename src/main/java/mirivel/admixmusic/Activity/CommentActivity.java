/*
 * Lists comments for the item whose id arrives in the intent, loads them page by page from the
 * server, and lets the user post a new one. check(page) fetches one page and adds its comments to
 * the list the adapter shows. Page 1 is loaded when the screen opens. Swipe-to-refresh reloads
 * page 1 after clearing the list. The endless scroll listener asks for the page after the comments
 * already loaded. The floating button opens an input dialog that passes name and text to
 * submitReview(). A lack of connection, or a failed submission, opens a shared warning dialog
 * whose retry repeats the page load or the submission.
 */
package mirivel.admixmusic.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mirivel.admixmusic.Adapter.CommentAdapter;
import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelComment;
import mirivel.admixmusic.R;
import mirivel.admixmusic.Utils.EndlessRecyclerViewScrollListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton fab;
    ImageView img_back;
    CommentAdapter commentAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView txt_title;
    /**
     * Handed to the adapter and changed in place. Each change is followed by notifyDataSetChanged.
     */
    List<ModelComment> modelComments = new ArrayList<>();
    RecyclerView rec;
    ProgressDialog pd;
    EndlessRecyclerViewScrollListener scrollListener1;
    String id = "";
    private AlertDialog dialog;
    private AlertDialog dialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);



        Bundle bundle = getIntent().getExtras();
        // Each request sends this id as the pid parameter.
        id = bundle.getString("id");

        img_back = findViewById(R.id.img_back);
        fab = findViewById(R.id.fab);
        rec = findViewById(R.id.recycler_view1);
        txt_title = findViewById(R.id.txt_title);

        swipeRefreshLayout = findViewById(R.id.swiplayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.YELLOW, Color.BLUE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for page 1. The refresh spinner is active at this moment, so
                // check() clears the list before the reply arrives.
                check(1);
            }
        });

        commentAdapter = new CommentAdapter(this, modelComments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rec.setLayoutManager(layoutManager);
        scrollListener1 = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // comments come in pages of 10; ask for the page after the loaded ones
                int num = (int) Math.ceil(modelComments.size() / 10f);
                // The next page is worked out from the list size, not from the listener's own page
                // counter. For example, 20 loaded comments give ceil(2.0) = 2 and request page 3.
                // 25 comments give ceil(2.5) = 3 and request page 4.
                check(num + 1);
            }
        };
        rec.addOnScrollListener(scrollListener1);
        rec.setAdapter(commentAdapter);
        rec.setNestedScrollingEnabled(false);
        rec.setHasFixedSize(true);
        rec.setItemViewCacheSize(20);
        rec.setDrawingCacheEnabled(true);
        rec.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        check(1);

        img_back.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Encodes a value for use in a query string. UTF-8 is always supported in Java, so the
     * fallback to the raw value is not reached in practice.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Name and text go URL-encoded in a GET query. When offline or the request fails, a retry
     * dialog (mode 2) resubmits the same name and text.
     */
    public void submitReview(String name, String text) {
        if (G.Connected()) {
            // A new progress dialog is created each time and stored in pd, the same field that
            // check() uses for its own progress dialog.
            pd = new ProgressDialog(this);
            pd.setMessage("لطفا منتظر بمانید");
            pd.show();

            RequestQueue requestQueue = G.queue;

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&task=add_cm&name=" + encode(name) + "&text=" + encode(text) + "&pid=" + id,
                    response -> {
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // A reply without a "result" key throws into the catch. The catch
                            // closes the progress dialog but shows no toast.
                            String result = jsonObject.getString("result");

                            // Any JSON object that has a "result" key counts as success. The list
                            // is not reloaded here, so the new comment appears only after a
                            // refresh.
                            Toast.makeText(this, "Successfully added", Toast.LENGTH_LONG).show();

                            pd.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                    },
                    error -> {
                        // The progress dialog is closed before the retry dialog opens, so the two
                        // never show together.
                        pd.dismiss();
                        // A reply that comes after the user left shows nothing.
                        if (!isFinishing()) AlertDialog(2, 0, name, text);
                    }
            );

            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else AlertDialog(2, 0, name, text);
    }

    /**
     * Input dialog for a new comment. It checks the connection itself and shows a toast instead of
     * the retry dialog when offline. Both fields must be non-empty. The text is not trimmed, so
     * input made only of spaces passes.
     */
    private void AlertDialogAddReview() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_review, null);

        CardView cardok = view.findViewById(R.id.cardok);
        ImageView bt_close = view.findViewById(R.id.bt_close);
        EditText edttitle = view.findViewById(R.id.edttitle);
        EditText edtname = view.findViewById(R.id.edtname);

        builder.setView(view);
        dialog3 = builder.create();
        Objects.requireNonNull(dialog3.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cardok.setOnClickListener(v -> {
            if (G.Connected()) {
                if (!edttitle.getText().toString().equals("") &&
                        !edtname.getText().toString().equals("")) {
                    // The name comes from edtname and the comment text from edttitle.
                    submitReview(edtname.getText().toString(), edttitle.getText().toString());
                    // The dialog closes as soon as the request is queued. The result is reported
                    // later by submitReview's callbacks.
                    dialog3.dismiss();
                } else {
                    Toast.makeText(this, "لطفا تمام فیلدها را پر کنید", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "اینترنت شما متصل نیست!!!", Toast.LENGTH_SHORT).show();
            }
        });

        bt_close.setOnClickListener(v -> {
            dialog3.dismiss();
        });

        // The dialog cannot be cancelled, so it closes only through the close image or a valid
        // submission.
        dialog3.setCancelable(false);
        dialog3.show();
    }

    /**
     * i is the page number. Pages 0 and 1 show a blocking progress dialog, while later pages from
     * scrolling load without one.
     */
    public void check(int i) {
        if (G.Connected()) {
            if (i == 0 || i == 1) {
                pd = new ProgressDialog(this);
                pd.setMessage("لطفا منتظر بمانید");
                pd.show();
            }

            // The list is cleared only during a swipe refresh. The first load and the loads
            // triggered by scrolling add to it instead.
            if (swipeRefreshLayout.isRefreshing()) {
                modelComments.clear();
                commentAdapter.notifyDataSetChanged();
            }

            RequestQueue requestQueue = G.queue;

            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&&task=comments&page=" + i + "&pid=" + id,
                    response -> {
                        try {

                            JSONArray jsonArray = new JSONArray(response);

                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);

                                String n = jsonObject.getString("name");
                                String t = jsonObject.getString("text");

                                modelComments.add(new ModelComment(n, t));

                                // The adapter is notified after each comment is added, so the
                                // whole list is refreshed once per item.
                                commentAdapter.notifyDataSetChanged();

                            }
                            // This closes the progress dialog under the same condition that opened
                            // it, so pages after 1 never touch pd.
                            if (i == 0 || i == 1)
                                pd.dismiss();


                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        } catch (JSONException e) {
                            // On a parse error, comments added before the bad entry stay in the
                            // list.
                            e.printStackTrace();
                            if (i == 0 || i == 1)
                                pd.dismiss();

                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    },
                    error -> {
                        // A failed request only stops the progress dialog and the spinner. Unlike
                        // the offline branch, it opens no retry dialog.
                        if (i == 0 || i == 1)
                            pd.dismiss();

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );

            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } else {
            // The refresh spinner is stopped first so it does not keep spinning behind the retry
            // dialog.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Mode 1 makes the retry reload the same page i. Name and text are not used in this
            // mode.
            AlertDialog(1, i, "", "");
        }
    }

    /**
     * mode picks the retry action: 1 reloads page i, and 2 resubmits the comment of name with
     * text. The dialog can't be cancelled, and close finishes the activity.
     */
    private void AlertDialog(int mode, int i, String name, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);

        AppCompatButton bt_close = view.findViewById(R.id.bt_close);
        AppCompatButton bt_retry = view.findViewById(R.id.bt_retry);
        TextView content = view.findViewById(R.id.content);

        builder.setView(view);
        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.setText("لطفا اتصال شبکه خود را بررسی کنید!");
        bt_close.setText("خروج");

        // Close leaves the activity, which ends both the page load and the submission flows.
        bt_close.setOnClickListener(v -> finish());

        bt_retry.setOnClickListener(v -> {
            // The dialog is dismissed before retrying because the retry may open a new dialog in
            // the same field.
            dialog.dismiss();
            if (mode == 1) {
                check(i);
            } else if (mode == 2) {
                submitReview(name, text);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The floating button opens the input dialog, and the back image closes the screen.
        if (viewId == R.id.fab) {
            AlertDialogAddReview();
        } else if (viewId == R.id.img_back) {
            finish();
        }
    }
}
