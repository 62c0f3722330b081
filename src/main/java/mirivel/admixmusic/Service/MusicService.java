package mirivel.admixmusic.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import mirivel.admixmusic.Activity.ActionPlaying;

/**
 * Bound by the player screens, which hand themselves over as the ActionPlaying callback.
 * NotificationReceiver starts it with the notification button's action, which is passed on to
 * that callback.
 */
public class MusicService extends Service {
    // Extra carrying the notification action: "PREVIOUS", "PLAY" or "NEXT".
    public static final String ACTION_NAME = "actionName";

    private final IBinder binder = new MyBinder();
    private ActionPlaying actionPlaying;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getStringExtra(ACTION_NAME);
        if (actionPlaying != null) {
            if ("PREVIOUS".equals(action)) {
                actionPlaying.prevClicked();
            } else if ("PLAY".equals(action)) {
                actionPlaying.playClicked();
            } else if ("NEXT".equals(action)) {
                actionPlaying.nextClicked();
            }
        }
        // Only the binding keeps the service alive, so it never outlives the player that set the
        // callback.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void setCallBack(ActionPlaying actionPlaying) {
        this.actionPlaying = actionPlaying;
    }

    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
}
