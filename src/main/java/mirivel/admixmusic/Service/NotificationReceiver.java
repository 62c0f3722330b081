package mirivel.admixmusic.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media notification's Prev / Play / Next broadcasts and hands the action to
 * MusicService.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MusicService.class);
        serviceIntent.putExtra(MusicService.ACTION_NAME, intent.getAction());
        context.startService(serviceIntent);
    }
}
