/*
 * Shows a splash image from the assets for about two seconds, then opens the activity whose class
 * name is set in this activity's manifest meta-data. onCreate reads that name and starts a thread
 * that sleeps and then posts to mHandler on the main thread. Meanwhile it asks MdidSdkHelper for
 * device identifiers; the answer arrives in OnSupport and its OAID is stored on YoFiSdkImp. If no
 * target is configured, the splash stays and shows a message instead.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ToastUtils;

import java.io.InputStream;

@SuppressWarnings("Deprecated")
public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, IIdentifierListener {
    private ImageView iv;
    private AssetManager assetManager = null;

    /**
     * Set in onCreate before startTimer runs, so it is filled by the time the handler fires; it
     * holds "empty" when the meta-data key is absent.
     */
    private String targetClassName;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d("YoFiSdk", "targetClassName = " + targetClassName);
            // With no target the activity is not finished, so the splash screen stays up and shows
            // the splash string.
            if (targetClassName.equals("empty")) {
                ToastUtils.show(SplashActivity.this, SplashActivity.this.getResources().getString(SplashActivity.this.getResources().getIdentifier("splash", "string", SplashActivity.this.getPackageName())));
            } else {
                Intent intent = new Intent();
                intent.setClassName(SplashActivity.this, targetClassName);
                startActivity(intent);
                // Finishing removes the splash from the back stack once the target activity is
                // started.
                finish();
            }
        }
    };

    /**
     * Returns null when the package manager cannot find this component, and the caller treats that
     * like a missing key.
     */
    private Bundle getActivityMetaDataBundle(PackageManager manager, ComponentName activity) {
        try {
            ActivityInfo info = manager.getActivityInfo(activity, PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads a string from this activity's own manifest meta-data and returns defaultValue when
     * there is no meta-data or no such key.
     */
    private String getMetaDataStringFromActivity( String key, String defaultValue) {
        Bundle metaData = getActivityMetaDataBundle(getPackageManager(), getComponentName());
        if (metaData != null) {
            if (metaData.containsKey(key)) {
                return metaData.getString(key);
            }
        }
        return defaultValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getResources().getIdentifier("splash", "layout", this.getPackageName()));
        iv = findViewById(this.getResources().getIdentifier("splash_imageview", "id", this.getPackageName()));
        assetManager = getAssets();
        // try-with-resources closes the asset stream; any failure is swallowed and leaves the
        // image view without a picture.
        try (InputStream in = assetManager.open("splash_image/splash.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            iv.setImageBitmap(bitmap);
        }
        catch (Exception e){}

        targetClassName = getMetaDataStringFromActivity("YoFiGame.MainActivity.Path", "empty");

        startTimer();

        // The identifier result comes back asynchronously through OnSupport, independent of the
        // two-second timer.
        MdidSdkHelper.InitSdk(getApplicationContext(), true, this);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    private void startTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread();
                    // An interrupt only cuts the wait short; the message is still sent afterwards.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @SuppressLint("Override")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is reported as unhandled and skips the base Activity handling, so the splash
            // cannot be dismissed with it.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Nothing is stored when the library supplies no identifier source; otherwise SDKLoader's
        // getSDK is called first, then the OAID is handed to YoFiSdkImp.
        if (supplier == null) {
            return;
        }
        SDKLoader.instance().getSDK();
        YoFiSdkImp.instance().setOaid(supplier.getOAID());
    }
}
