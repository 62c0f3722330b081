/*
 * Shared static defaults for shadow drawing: async calculation and animation on, a 300 animation
 * time, alpha 0.99, zero offsets, and -1 as a position value.
 */
package mirivel.admixmusic.Library.Shadow;

public class Constants {
    public static final int POS_UPDATE_ALL = -1;

    public static final boolean DEFAULT_CALCULATE_ASYNC = true;
    public static final boolean DEFAULT_ANIMATE_SHADOW = true;
    public static final float DEFAULT_SHADOW_ALPHA = 0.99F;
    public static final int DEFAULT_ANIMATION_TIME = 300;
    public static final boolean DEFAULT_SHOW_WHEN_ALL_READY = true;
    public static final float DEFAULT_X_OFFSET = 0;
    public static final float DEFAULT_Y_OFFSET = 0;
}
