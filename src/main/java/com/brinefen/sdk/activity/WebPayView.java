/*
 * Runs a payment web page for one order and reports its outcome to the pay callback held by
 * YoFiSdkImp. onCreate builds the gateway URL from the intent's order id, BOTH_H5 flag and pay
 * type, configures the WebView and exposes this activity to page scripts. Links with alipay or
 * weixin schemes are handed to an installed app that can open them. The page reports its result
 * through payResult, which sets the state that the close button and the back key later turn into
 * one success or failure call. The activity registers with YoFiSdkImp on creation and unregisters
 * in onDestroy.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.kwai.monitor.log.TurboAgent;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.toolbar.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayView extends Activity {

    private Button btnClose;
    private WebView webView;
    /**
     * Parsed JSON from the page's last payResult call; it stays null until the page reports, which
     * lets the close and back handlers tell "no result" from "failed result".
     */
    private JSONObject payResult;

    /**
     * True only after a reported result whose code reads as 0; read by the close and back
     * handlers.
     */
    private boolean paySuccess;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 白底黑字模式
        StatusBarUtil.setStatusBarLightMode(this, Color.parseColor("#ededed"));
        setContentView(this.getResources().getIdentifier("yofi_pay_webview", "layout",
                this.getPackageName()));

        findViewById(this.getResources().getIdentifier("top_view", "id",
                this.getPackageName()));
        webView = findViewById(this.getResources().getIdentifier("wv_pay", "id",
                this.getPackageName()));
        btnClose = this.findViewById(this.getResources().getIdentifier("btn_close", "id",
                this.getPackageName()));

        paySuccess = false;

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("YoFiSdk", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the scheme URL and hands it to the
                // installed app. When no app resolves it, control falls through to the default
                // handling at the end.
                if (url.startsWith("alipay")) {
                    if (checkAppInstalled(WebPayView.this, "alipays://")) {
                        Log.d("YoFiSdk", "alipay installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Log.d("YoFiSdk", "alipay not installed");
                    }
                }

                // Same hand-off for weixin links, but when no handler is found the
                // wechat_app_install string is also shown as a toast.
                if (url.startsWith("weixin")) {
                    if (checkAppInstalled(WebPayView.this, "weixin://")) {
                        Log.d("YoFiSdk", "weixin installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Log.d("YoFiSdk", "weixin not installed");
                        ToastUtils.show(WebPayView.this, WebPayView.this.getResources().getString(WebPayView.this.getResources().getIdentifier("wechat_app_install", "string", WebPayView.this.getPackageName())));
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("YiFiSdk", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("YiFiSdk", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);// 不新建窗口
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Exposes this activity to page script as window.android; only methods marked
        // @JavascriptInterface, here payResult, can be called from the page.
        webView.addJavascriptInterface(this, "android");

        btnClose.setOnClickListener(new View.OnClickListener() {
            // Sends one outcome to the host pay callback: onSuccess after a confirmed payment,
            // onFailed(-1) when the page reported a non-zero code, onFailed(0) when it never
            // reported. The activity then finishes and the WebView is destroyed.
            @Override
            public void onClick(View v) {
                // send callback
                if (paySuccess) {
                    YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                } else if (payResult != null) {
                    YoFiSdkImp.instance().getPayCallback().onFailed(-1);
                } else {
                    YoFiSdkImp.instance().getPayCallback().onFailed(0);
                }
                finish();

                if (webView != null) {
                    try {
                        webView.destroy();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // getExtras() is used without a null check, so the starting intent must carry
        // APP_ORDER_ID, BOTH_H5 and PAY_TYPE.
        if (this.getIntent() != null) {
            Bundle bundle = this.getIntent().getExtras();
            String orderId = bundle.getString("APP_ORDER_ID");
            boolean bothH5 = bundle.getBoolean("BOTH_H5");
            int payType = bundle.getInt("PAY_TYPE");

            String url;
            // The debug flag on YoFiSdkImp chooses the test gateway host over the production one.
            if (YoFiSdkImp.instance().getIsDebug()) {
                url = "https://test.sdk.gateway.example/";
            } else {
                url = "https://sdk.gateway.example/";
            }
            // BOTH_H5 opens the combined page with only the order id. Otherwise the pay type is
            // sent as payChannelId; order A1 with type 3 gives
            // sdk/api/v1/pay/h5?orderId=A1&payChannelId=3.
            if (bothH5) {
                url = url + "sdk/api/v1/pay/h5/index?orderId=" + orderId;
            } else {
                url = url + "sdk/api/v1/pay/h5?orderId=" + orderId + "&payChannelId=" + payType;
            }

            webView.loadUrl(url);
        }

        // Registered with YoFiSdkImp here and removed again in onDestroy.
        YoFiSdkImp.instance().addActivity(this);
    }

    /**
     * Page script calls this on a WebView background thread, so the work is posted to the UI
     * thread, where the click and key handlers read paySuccess and payResult.
     */
    @JavascriptInterface
    public void payResult(final String json) {
        Log.d("YoFiSdk", "payResult = " + json);

        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    payResult = new JSONObject(json);
                    // optInt also yields 0 when code is missing, so only a present non-zero code
                    // counts as a failure.
                    if (payResult.optInt("code") == 0) {
                        paySuccess = true;

                        SharedPreferences sp = getSharedPreferences("REGISTER_TIME",
                                Context.MODE_PRIVATE);
                        String registerTime = sp.getString("time", "");
                        // A missing data object throws here. The catch only logs it, so paySuccess
                        // stays true and no event is recorded.
                        JSONObject jData = payResult.getJSONObject("data");
                        int amount = 0;
                        if (jData.has("amount")) {
                            // The amount arrives as a string and is truncated to an int, so "12.9"
                            // becomes 12.
                            Float amountF = Float.valueOf(jData.getString("amount"));
                            amount = amountF.intValue();
                        }

                        if (checkTimeInWeek(registerTime)) {
                            // The pay report goes only to users registered less than seven days
                            // ago, and 1.0 is sent in place of an amount of 0.
                            TurboAgent.onPay(amount == 0 ? 1.0 : amount);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("amount", amount);
                        YoFiSdkImp.instance().eventRecord("Purchase", bundle);
                    } else {
                        paySuccess = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Treats the stored value as epoch milliseconds and counts whole days since then. A
     * registration 3.5 days ago gives 3 and returns true; seven or more full days returns false,
     * and so does an empty string.
     */
    private boolean checkTimeInWeek(String timestamp) {
        if (timestamp.equals("")) {
            return false;
        }
        long cur = System.currentTimeMillis();
        long diff = Long.parseLong(timestamp);

        int day = (int) ((cur - diff) / (3600 * 24 * 1000));
        return day < 7;
    }

    /**
     * Despite the parameter name, this takes a URI such as a scheme prefix and reports whether any
     * activity resolves an ACTION_VIEW intent for it.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        Intent mAlipayIntent = new Intent(Intent.ACTION_VIEW);
        mAlipayIntent.setData(Uri.parse(pkgName));
        ComponentName componentName = mAlipayIntent.resolveActivity(context.getPackageManager());

        return componentName != null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the same outcome as the close button but returns false without calling super or
        // finish, so the base Activity back handling is skipped here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // send callback
            if (paySuccess) {
                YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
            } else if (payResult != null) {
                YoFiSdkImp.instance().getPayCallback().onFailed(-1);
            } else {
                YoFiSdkImp.instance().getPayCallback().onFailed(0);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("YoFiSdk", "requestCode = " + requestCode);

    }

    /**
     * True when the URL contains platformapi/startapp, or when it contains both platformapi and
     * startapp anywhere in it.
     */
    public boolean parseScheme(String url) {
        return (url.contains("platformapi/startapp"))
                || ((url.contains("platformapi")) && (url
                .contains("startapp")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the list it joined at the end of onCreate.
        YoFiSdkImp.instance().removeActivity(this);
    }

}
