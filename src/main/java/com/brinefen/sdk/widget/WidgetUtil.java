/*
 * Gives views press feedback through one shared touch listener. On a down event, a view with a
 * background gets a colour-matrix filter that brightens it, and on up or cancel that filter is
 * swapped for the identity matrix. A view with no background is treated as a Button, and its text
 * colour switches between the app's "gray" and "red" colour resources. The listener keeps no state
 * of its own, so one instance serves every view passed to setButtonStateChangeListener.
 */
package com.brinefen.sdk.widget;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class WidgetUtil {
    public static final float[] BUTTON_PRESSED;
    public static final float[] BUTTON_RELEASED;
    private static final View.OnTouchListener touchListener;

    static {
        // This is a 4x5 ColorMatrix in row-major order. Each of R, G and B becomes 2 × channel −
        // 50, and alpha is multiplied by 5, with results clamped to 0–255. A red of 100 becomes
        // 150, a red of 20 becomes 0, and any alpha of 51 or more becomes fully opaque.
        float[] pressed = new float[20];
        pressed[0] = 2.0f;
        pressed[1] = 0.0f;
        pressed[2] = 0.0f;
        pressed[3] = 0.0f;
        pressed[4] = -50.0f;
        pressed[5] = 0.0f;
        pressed[6] = 2.0f;
        pressed[7] = 0.0f;
        pressed[8] = 0.0f;
        pressed[9] = -50.0f;
        pressed[10] = 0.0f;
        pressed[11] = 0.0f;
        pressed[12] = 2.0f;
        pressed[13] = 0.0f;
        pressed[14] = -50.0f;
        pressed[15] = 0.0f;
        pressed[16] = 0.0f;
        pressed[17] = 0.0f;
        pressed[18] = 5.0f;
        pressed[19] = 0.0f;
        BUTTON_PRESSED = pressed;
        // This is the identity matrix, so every channel passes through unchanged and the pressed
        // tint is undone.
        float[] released = new float[20];
        released[0] = 1.0f;
        released[1] = 0.0f;
        released[2] = 0.0f;
        released[3] = 0.0f;
        released[4] = 0.0f;
        released[5] = 0.0f;
        released[6] = 1.0f;
        released[7] = 0.0f;
        released[8] = 0.0f;
        released[9] = 0.0f;
        released[10] = 0.0f;
        released[11] = 0.0f;
        released[12] = 1.0f;
        released[13] = 0.0f;
        released[14] = 0.0f;
        released[15] = 0.0f;
        released[16] = 0.0f;
        released[17] = 0.0f;
        released[18] = 1.0f;
        released[19] = 0.0f;
        BUTTON_RELEASED = released;
        touchListener = new View.OnTouchListener() {
            @Override
            @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = v.getBackground();
                // Only DOWN, UP and CANCEL are handled here, so MOVE and other actions leave the
                // current look in place.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (drawable != null) {
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(WidgetUtil.BUTTON_PRESSED));
                        v.setBackgroundDrawable(v.getBackground());
                    } else {
                        ((Button) v).setTextColor(v.getResources().getColor(v.getResources().getIdentifier("gray", "color", v.getContext().getPackageName())));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (drawable != null) {
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(WidgetUtil.BUTTON_RELEASED));
                        v.setBackgroundDrawable(v.getBackground());
                    } else {
                        ((Button) v).setTextColor(v.getResources().getColor(v.getResources().getIdentifier("red", "color", v.getContext().getPackageName())));
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        };
    }

    /**
     * Replaces any touch listener already set on the view. A view without a background must be a
     * Button, because the listener casts it on the text-colour path.
     */
    public static void setButtonStateChangeListener(View view) {
        view.setOnTouchListener(touchListener);
    }
}
