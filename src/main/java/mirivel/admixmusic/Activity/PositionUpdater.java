/*
 * Refreshes the player's elapsed time and seek bar every 100 ms while playback runs, by reposting
 * itself on the activity's durationHandler. Once the player stops, it does not repost, so the
 * chain ends until play or a new load posts it again.
 */
package mirivel.admixmusic.Activity;

import java.util.concurrent.TimeUnit;

class PositionUpdater implements Runnable {
   final PlayerActivity playerActivity;

   PositionUpdater(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public void run() {
        // At 83500 ms this gives 1 minute and 83 − 60 = 23 seconds, so "01:23". The bar takes
        // milliseconds, matching its max from getDuration.
        if(playerActivity.mediaPlayer.isPlaying()) {
            long currentDuration = playerActivity.mediaPlayer.getCurrentPosition();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(playerActivity.mediaPlayer.getCurrentPosition());
            long seconds = TimeUnit.MILLISECONDS.toSeconds(playerActivity.mediaPlayer.getCurrentPosition()) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(playerActivity.mediaPlayer.getCurrentPosition()));
            
            final  String s = seconds <10?"0"+seconds:String.valueOf(seconds);
            final String m = minutes<10?"0"+minutes:String.valueOf(minutes);
            playerActivity.txt_position.setText(m + ":" + s);
            playerActivity.progress.setProgress((int)currentDuration);

            playerActivity.durationHandler.postDelayed(this, 100);
        }
    }
}
