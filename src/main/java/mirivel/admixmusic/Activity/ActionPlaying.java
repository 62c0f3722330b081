/*
 * Callbacks for the next, previous and play controls of a player.
 */
package mirivel.admixmusic.Activity;

public interface ActionPlaying {
    void nextClicked();
    void prevClicked();
    void playClicked();
}
