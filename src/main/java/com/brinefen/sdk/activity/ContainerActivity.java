/*
 * Hosts one SDK screen. onCreate reads FUNCTION_CODE from the Intent extras, asks createView for
 * the matching IContainerView and registers the activity with YoFiSdkImp. Result, key, touch, back
 * and resume events are then passed to that screen, and onDestroy unregisters the activity.
 * Subclasses change only which screen createView builds.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.IContainerView;

/**
 * Hosts the SDK screen named by the Intent extra FUNCTION_CODE and forwards the activity events to
 * it. The screen sets the content view itself.
 */
public class ContainerActivity extends Activity {

    private IContainerView containerView;
    private int functionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The starting Intent must carry extras; getInt returns 0 when FUNCTION_CODE is absent.
        functionCode = extras.getInt("FUNCTION_CODE");
        containerView = createView(extras);

        // Registration happens only after the screen is built, so an exception thrown in
        // createView leaves no entry behind.
        YoFiSdkImp.instance().addActivity(this);
    }

    /** Builds the screen for this container. */
    protected IContainerView createView(Bundle extras) {
        return new YoFiViewBuilder().create(this, extras);
    }

    /** The FUNCTION_CODE this container shows. */
    public int getFunctionCode() {
        return functionCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        containerView.onResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A screen returning true consumes the key; false falls through to the platform's default
        // key handling.
        if (containerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (containerView.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // A screen returning true keeps the activity open.
        if (!containerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        containerView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The screen is torn down and the activity unregistered before super.onDestroy runs.
        containerView.onDestory();
        YoFiSdkImp.instance().removeActivity(this);
        super.onDestroy();
    }
}
