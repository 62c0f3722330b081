/*
 * Shows a splash screen with two bold labels, starts one background request for the music index,
 * and then opens MainActivity. check() stores the raw reply text under the "music" preference
 * without parsing it. The delayed task in onCreate runs on its own schedule and does not wait for
 * that request. Because of this, what is stored depends on which finishes first.
 */
package mirivel.admixmusic.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.R;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ActivitySplash extends AppCompatActivity {

    SharedPreferences preferences;
    String result = "";
    String username   = "";
    String id= "";
    AppCompatTextView txtversion,txtmobaz;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        txtmobaz = findViewById(R.id.txtmobaz);
        txtversion = findViewById(R.id.txtversion);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(G.context);
        result    = preferences.getString("1", "");
        username = preferences.getString("username", "");

        // The font is read from the app assets each time the splash is created, and applied bold
        // to both labels.
        Typeface typeface = Typeface.createFromAsset(G.context.getAssets(), "fonts/vazir.ttf");
        txtversion.setTypeface(typeface, Typeface.BOLD);
        txtmobaz.setTypeface(typeface, Typeface.BOLD);



       check();

        // MainActivity opens after 4 seconds (unless the user has left the splash) whether or not
        // the request from check() has finished, so the stored "music" value may still be the old
        // one or absent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                finish();
            }
        }, 4000);
    }

    /**
     * Request errors are ignored. In that case the "music" key keeps whatever an earlier launch
     * stored, or stays absent on a first launch.
     */
    public void check(){
        RequestQueue requestQueue = G.queue;

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                G.BASE_URL + "/wp-admin/admin-ajax.php?action=cma&type=music&task=index",
                response -> {
                    // This is the same default preference file read in onCreate. The reply is
                    // stored as the unparsed string, not as JSON.
                    preferences = PreferenceManager
                            .getDefaultSharedPreferences(G.context);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("music", response);
                    editor.apply();
                },
                error -> {

                }
        );

        // With caching off, Volley never answers from its cache, so each launch asks the server
        // again.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump library intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
