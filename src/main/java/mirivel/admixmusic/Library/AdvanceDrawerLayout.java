package mirivel.admixmusic.Library;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A DrawerLayout whose content view, while a drawer with the custom behavior slides in, shrinks
 * toward that side's scale, moves aside with the drawer, rises by its elevation and gets corners
 * rounded by its radius.
 */
public class AdvanceDrawerLayout extends DrawerLayout {
    // Settings of the sides that use the custom behavior, keyed by the gravity the caller passed.
    private final HashMap<Integer, Setting> settings = new HashMap<>();
    // Corner radius of the content view at the current slide offset.
    private float currentRadius = 0;

    public AdvanceDrawerLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public AdvanceDrawerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvanceDrawerLayout(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                Setting setting = settingFor(drawerView);
                View content = contentView();
                if (setting == null || content == null) return;

                float scale = 1 - (1 - setting.scale) * slideOffset;
                content.setScaleX(scale);
                content.setScaleY(scale);
                // The content follows the drawer out, so the raised content never covers it.
                int side = absoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity);
                float shift = drawerView.getWidth() * slideOffset;
                content.setTranslationX(side == Gravity.LEFT ? shift : -shift);
                ViewCompat.setElevation(content, setting.elevation * slideOffset);
                currentRadius = setting.radius * slideOffset;
                if (content.getOutlineProvider() != roundedOutline) {
                    content.setOutlineProvider(roundedOutline);
                    content.setClipToOutline(true);
                }
                content.invalidateOutline();
            }
        });
    }

    private final ViewOutlineProvider roundedOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), currentRadius);
        }
    };

    public void useCustomBehavior(int gravity) {
        if (!settings.containsKey(gravity)) {
            settings.put(gravity, new Setting());
        }
    }

    public void setRadius(int gravity, float radius) {
        settings.get(gravity).radius = radius;
    }

    public void setViewElevation(int gravity, float elevation) {
        settings.get(gravity).elevation = elevation;
    }

    public void setViewScale(int gravity, float scale) {
        settings.get(gravity).scale = scale;
    }

    // START / END resolve to LEFT / RIGHT only with the layout direction, known once laid out.
    private int absoluteGravity(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this))
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private Setting settingFor(View drawerView) {
        int side = absoluteGravity(((LayoutParams) drawerView.getLayoutParams()).gravity);
        for (Map.Entry<Integer, Setting> entry : settings.entrySet()) {
            if (absoluteGravity(entry.getKey()) == side) return entry.getValue();
        }
        return null;
    }

    // The content view is the child without a layout_gravity; the drawers have one.
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY) return child;
        }
        return null;
    }

    private static class Setting {
        float scale = 1;
        float elevation = 0;
        float radius = 0;
    }
}
