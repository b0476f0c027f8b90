/*
 * Contract between a container activity and the one screen it hosts: the activity forwards Back,
 * key, touch, result and lifecycle calls to that implementation.
 */
package com.brinefen.sdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A screen shown inside a container activity, which forwards its events here.
 */
public interface IContainerView {
    /** true keeps the activity open, false lets the activity handle Back. */
    boolean onBackPressed();

    /** true when the screen consumed the key. */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onTouchEvent(MotionEvent event);

    void onResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onDestory();
}
