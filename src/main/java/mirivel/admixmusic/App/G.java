package mirivel.admixmusic.App;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: shared context, the app font, the notification channel the players post to and
 * the server address every request is built from.
 */
public class G extends Application {

    public static Context context;
    public static Typeface font;
    // Base address of the API; request URLs append "/wp-admin/admin-ajax.php?action=cma&task=...".
    public static String BASE_URL = "https://www.songhub.example";
    // The one request queue every screen adds to; its worker threads live as long as the app.
    public static RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");
        queue = Volley.newRequestQueue(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_1", "Player", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static boolean Connected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
