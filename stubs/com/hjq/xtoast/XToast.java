// Stand-in for the XToast library (com.hjq.xtoast.XToast), not served by a registry: a small
// replacement that shows a layout with the texts set on it in a title-less Dialog on the
// activity's window for the given time.
package com.hjq.xtoast;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class XToast<X extends XToast<?>> {

    private final Activity activity;
    private View view;
    private int duration;
    private int animStyle;
    private boolean outsideTouchable;
    private float dimAmount;

    public XToast(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setView(int layoutId) {
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        return self();
    }

    /** Time shown, in ms; 0 keeps it until the activity goes. */
    public X setDuration(int duration) {
        this.duration = duration;
        return self();
    }

    public X setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return self();
    }

    /** Whether touches outside the toast reach the activity below. */
    public X setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        return self();
    }

    public X setBackgroundDimAmount(float amount) {
        this.dimAmount = amount;
        return self();
    }

    /** Sets the text of the TextView with this id in the view given to setView. */
    public X setText(int viewId, CharSequence text) {
        ((TextView) view.findViewById(viewId)).setText(text);
        return self();
    }

    public void show() {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(animStyle);
            if (dimAmount > 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(dimAmount);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (outsideTouchable) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        }
        dialog.show();
        if (duration > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing() && !activity.isDestroyed()) {
                        dialog.dismiss();
                    }
                }
            }, duration);
        }
    }
}
