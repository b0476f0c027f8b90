/*
 * Shows the payment chooser for one order and starts the chosen payment. The constructor reads the
 * order id and PayInfo from the launching Bundle, shows the product name and amount, and wires
 * three radio rows whose clicks set payType. The pay button branches on payType. Alipay asks the
 * server for order data, runs PayTask on a worker thread and hands its result to mHandler on the
 * main thread. WeChat and sandbox both open WebPayView with the order id and a pay-type value,
 * then close this screen. Closing here reports onFailed(0) to the SDK pay callback, and success is
 * reported from mHandler.
 */
package com.brinefen.sdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.PayResult;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayView implements IContainerView, View.OnClickListener {
    /**
     * Passed in by the caller under PAY_INFO; the constructor and mHandler both read it without a
     * null check.
     */
    private PayInfo payInfo;
    private String orderId = "";
    private ContainerActivity activity;
    /**
     * The selected method as a Constants.PAY_TYPE value; it starts as ALI and changes only in
     * onClick.
     */
    private int payType;
    private Button btnClose;
    /**
     * The radios are set by hand in onClick, which checks one and clears the other two each time.
     */
    RadioButton radioAli;
    RadioButton radioWechat;
    RadioButton radioSandBox;
    RelativeLayout layoutAli;
    RelativeLayout layoutWechat;
    RelativeLayout layoutSandBox;
    /**
     * Raw text from the REGISTER_TIME preferences, or "" when nothing is saved; it is read only by
     * checkTimeInWeek.
     */
    private String registerTime;

    public PayView(final ContainerActivity activity, final Bundle bundle) {
        this.activity = activity;

        registerTime = activity.getSharedPreferences("REGISTER_TIME",
                Context.MODE_PRIVATE).getString("time", "");

        //用于沙盒测试
        final int isSandbox = bundle.getInt("SANDBOX");

        // ALI is preselected so the pay button works before any radio is tapped.
        payType = Constants.PAY_TYPE.ALI.getValue();
        activity.setContentView(activity.getResources().getIdentifier("payview", "layout", activity.getPackageName()));

        btnClose = activity.findViewById(activity.getResources().getIdentifier("wypay_bt_close", "id", activity.getPackageName()));
        layoutAli = activity.findViewById(activity.getResources().getIdentifier("layout_ali", "id", activity.getPackageName()));
        layoutWechat = activity.findViewById(activity.getResources().getIdentifier("layout_wechat", "id", activity.getPackageName()));
        layoutSandBox = activity.findViewById(activity.getResources().getIdentifier("layout_sandbox", "id", activity.getPackageName()));
        // getInt returns 0 when SANDBOX is missing, so the sandbox row keeps the layout's own
        // visibility unless the caller passes exactly 1.
        if(isSandbox == 1) {
            layoutSandBox.setVisibility(View.VISIBLE);
        }

        radioAli = activity.findViewById(activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName()));
        radioAli.setOnClickListener(this);

        radioWechat = activity.findViewById(activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName()));
        radioWechat.setOnClickListener(this);

        radioSandBox = activity.findViewById(activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName()));
        radioSandBox.setOnClickListener(this);

        // This overwrites the "" default and becomes null if the Bundle lacks APP_ORDER_ID.
        orderId = bundle.getString("APP_ORDER_ID");
        payInfo = bundle.getParcelable("PAY_INFO");
        TextView txProductName = activity.findViewById(activity.getResources().getIdentifier("tx_product_name", "id", activity.getPackageName()));
        TextView txAmount = activity.findViewById(activity.getResources().getIdentifier("tx_amount", "id", activity.getPackageName()));

        txProductName.setText(payInfo.getProductName());
        txAmount.setText(payInfo.getAmount());

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a failed payment: the pay callback receives 0 before the
                // activity finishes.
                YoFiSdkImp.instance().getPayCallback().onFailed(0);
                activity.finish();
            }
        });

        Button btnPay = activity.findViewById(activity.getResources().getIdentifier("btn_pay", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A payType matching none of the three values makes the tap do nothing.
                if (payType == Constants.PAY_TYPE.ALI.getValue()) {
                    doAlipay();
                } else if (payType == Constants.PAY_TYPE.WECHAT.getValue()) {
                    doWechatPay();
                } else if (payType == Constants.PAY_TYPE.SANDBOX.getValue()) {
                    doSandBoxPay();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click and compared with the clicked view; the chosen
        // row gets the highlight drawable and background 0 clears the other two.
        if (view.getId() == activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName())) {
            radioAli.setChecked(true);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.ALI.getValue();
            layoutAli.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(0);
        } else if (view.getId() == activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(true);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.WECHAT.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutSandBox.setBackgroundResource(0);
        } else if (view.getId() == activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(true);
            payType = Constants.PAY_TYPE.SANDBOX.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
        }
    }

    /*
     * 支付宝支付业务
     */
    private void doAlipay() {
        String urlScheme = "alipays://";
        if(!checkAppInstalled(activity, urlScheme)) {
            Log.d("YoFiSdk", "zhifubao not installed");
            ToastUtils.show(activity, activity.getResources().getString(
                    activity.getResources().getIdentifier("alipay_app_install", "string", activity.getPackageName())
            ));
        } else {
            final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(
                    activity.getResources().getIdentifier("paying", "string", activity.getPackageName())));
            dialog.show();
            // The server returns JSON with code, data and msg; code 0 means data holds the order
            // string, which is passed to PayTask unchanged.
            LittleApiImp.alipay(orderId, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject result_json) {
                    int code = 0;
                    String data = null;
                    try {
                        code = result_json.getInt("code");
                        data = result_json.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    if (code == 0) {
                        final String orderInfo = data;
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and
                        // sends its result map to mHandler.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The Alipay app pays the order the server signed and answers with its result.
                                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                                Message msg = new Message();
                                // handleMessage does not check what, so every message posted to
                                // mHandler is treated as an Alipay result.
                                msg.what = 1;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // A non-zero code shows the server's msg text and leaves the screen open
                        // for another try.
                        try {
                            ToastUtils.show(activity, result_json.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    dialog.dismiss();
                    ToastUtils.show(activity, errorMsg);
                }
            });
        }
    }
    /*
     * 微信支付业务
     */
    private void doWechatPay() {
        // This screen hands the order to WebPayView with BOTH_H5 false and the WeChat pay type,
        // then finishes at once without reporting to the pay callback itself.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, WebPayView.class);
        bundle.putString("APP_ORDER_ID", orderId);
        bundle.putBoolean("BOTH_H5", false);
        bundle.putInt("PAY_TYPE", Constants.PAY_TYPE.WECHAT.getValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /*
     * 沙盒测试支付业务
     */
    private void doSandBoxPay() {
        // Same hand-off as doWechatPay; only the PAY_TYPE value differs.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, WebPayView.class);
        bundle.putString("APP_ORDER_ID", orderId);
        bundle.putBoolean("BOTH_H5", false);
        bundle.putInt("PAY_TYPE", Constants.PAY_TYPE.SANDBOX.getValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    private void toBindView() {
    }

    /**
     * resolveActivity returns null when no activity can handle the URI, so this is true only if
     * some app claims the scheme.
     */
    public static boolean checkAppInstalled(Context context, String strUri) {
        Intent t = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
        return t.resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {
    }

    /**
     * Every key event passed in reports onFailed(0) and returns true as handled; the activity is
     * not finished here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        YoFiSdkImp.instance().getPayCallback().onFailed(0);
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("YoFiSdk", "requestCode = " + requestCode);
    }

    @Override
    public void onResume() {

    }

    /**
     * Returns true when the text contains both "platformapi" and "startapp", in any position; for
     * example "x/platformapi/startapp" gives true and "platformapi" alone gives false.
     */
    public boolean parseScheme(String aliResult) {
        if (aliResult.contains("platformapi/startapp") || (aliResult.contains("platformapi") && aliResult.contains("startapp"))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The Handler binds to the looper of the thread that builds the view, so the PayTask result is
     * handled there rather than on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
                PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                        Bundle bundle = new Bundle();
                        // The amount string is parsed as a float and truncated, so "6.99" is
                        // recorded as 6 in the Purchase event.
                        int amount = (int) Float.valueOf(payInfo.getAmount()).floatValue();
                        bundle.putInt("amount", amount);
                        YoFiSdkImp.instance().eventRecord("Purchase", bundle);
                        // Statuses other than the one checked above do nothing, leaving the
                        // chooser open.
                        YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");

                        activity.finish();
                }
            }
    };

    /**
     * Expects epoch milliseconds as text and returns false for "". Whole days are counted by
     * integer division, so 6.9 days gives 6 (true) and 7.0 gives 7 (false). Text that is not
     * numeric makes Long.parseLong throw NumberFormatException.
     */
    private boolean checkTimeInWeek(String registerTime) {
        if(registerTime.equals("")) {
            return false;
        }

          // 当前日期
        long numeric = System.currentTimeMillis();
        long time = Long.parseLong(registerTime);
        int days = (int) ((numeric - time) / (1000 * 60 * 60 * 24));
        Log.e("kuaishou", "days = " + days);
        if (days < 7) {
            return true;
        }
        return false;
    }
}
