/*
 * Shows a contact screen. It requests contact data from WebAPI behind a loading dialog, then fills
 * a text block and up to three icon-and-text rows from the reply. If the reply carries an image
 * URL, it downloads that image on a worker thread. The worker hands the decoded bitmap to the
 * Handler field, which sets it into imgCode on the thread that built this view. The back button
 * closes the screen with result code 16, and the other lifecycle hooks are empty.
 */
package com.brinefen.sdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactView implements IContainerView{

    /**
     * A no-argument Handler binds to the Looper of the thread that creates this object, so the
     * view must be built on the main thread for handleMessage to be allowed to change the
     * ImageView.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler() {
        // 显示下载好的二维码图片
        public void handleMessage(android.os.Message msg) {
            // The what field is not checked, so any message sent to this handler is cast to
            // Bitmap.
            Bitmap bit = (Bitmap) msg.obj;
            imgCode.setImageBitmap(bit);
        }
    };

    /**
     * This is a field rather than a local because the handler reads it after the constructor has
     * returned.
     */
    ImageView imgCode;

    public ContactView(final ContainerActivity activity, Bundle bundle) {
        int layoutId = activity.getResources().getIdentifier("contact", "layout", activity.getPackageName());
        activity.setContentView(layoutId);

        final TextView tvContent = activity.findViewById(activity.getResources().getIdentifier("content", "id", activity.getPackageName()));

        imgCode = activity.findViewById(activity.getResources().getIdentifier("img_code", "id", activity.getPackageName()));

        final LoadingDialog loadingDialog = new LoadingDialog(activity, "");
        // The dialog is cancelled in both callbacks, so it closes whether the request succeeds or
        // fails.
        loadingDialog.show();
        WebAPI.getContact(new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                loadingDialog.cancel();
                // An empty string means no image. It stays empty if the reply has no url or if
                // parsing throws before reaching it.
                String codeUrl = "";
                try {
                    JSONObject jsonObject = res.getJSONObject("data");
                    String contact = "";
                    jsonObject.has("wx");

                    // url is read before content and list, so a JSONException in those later steps
                    // still leaves the image URL set and the download below still runs.
                    if (jsonObject.has("url")) {
                        codeUrl = jsonObject.getString("url");
                    }

                    if (jsonObject.has("content")) {
                        String content = jsonObject.getString("content");
                        tvContent.setText(content);
                    }

                    // Only the first three entries drive the row views: index 0 fills square_img1
                    // and contact_textview1, index 1 the second pair, and so on. Later entries are
                    // only appended to the newline-joined string. For a list ["a","","c"], row 1
                    // shows a, row 2 is hidden and row 3 shows c. Rows past the list's length keep
                    // the visibility the layout gives them.
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == 0) {
                                contact += jsonArray.getString(i);
                            } else {
                                contact += "\n" + jsonArray.getString(i);
                            }

                            if (i == 0) {
                                ImageView imgView = activity.findViewById(activity.getResources().getIdentifier("square_img1", "id", activity.getPackageName()));
                                TextView textView = activity.findViewById(activity.getResources().getIdentifier("contact_textview1", "id", activity.getPackageName()));
                                String item = jsonArray.getString(i);
                                // An empty entry hides both the icon and its text rather than
                                // showing a blank row.
                                if (item != null && item.length() > 0) {
                                    textView.setText(item);
                                    textView.setVisibility(View.VISIBLE);
                                    imgView.setVisibility(View.VISIBLE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    imgView.setVisibility(View.GONE);
                                }
                            } else if (i == 1) {
                                ImageView imgView = activity.findViewById(activity.getResources().getIdentifier("square_img2", "id", activity.getPackageName()));
                                TextView textView = activity.findViewById(activity.getResources().getIdentifier("contact_textview2", "id", activity.getPackageName()));
                                String item = jsonArray.getString(i);
                                if (item != null && item.length() > 0) {
                                    textView.setText(item);
                                    textView.setVisibility(View.VISIBLE);
                                    imgView.setVisibility(View.VISIBLE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    imgView.setVisibility(View.GONE);
                                }
                            } else if (i == 2) {
                                ImageView imgView = activity.findViewById(activity.getResources().getIdentifier("square_img3", "id", activity.getPackageName()));
                                TextView textView = activity.findViewById(activity.getResources().getIdentifier("contact_textview3", "id", activity.getPackageName()));
                                String item = jsonArray.getString(i);
                                if (item != null && item.length() > 0) {
                                    textView.setText(item);
                                    textView.setVisibility(View.VISIBLE);
                                    imgView.setVisibility(View.VISIBLE);
                                } else {
                                    textView.setVisibility(View.GONE);
                                    imgView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; views already filled keep their values and
                    // the rest stay as the layout defines them.
                    e.printStackTrace();
                }

                // Network calls may not run on the main thread, so the image is fetched on a new
                // Thread each time a reply carries a URL.
                if (!codeUrl.equals("")) {
                    final String path = codeUrl;
                    new Thread(){
                        @Override
                        public void run() {
                            HttpURLConnection conn = null;
                            try {
                                URL url = new URL(path);
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("GET");
                                // 10*1000 ms gives the connection ten seconds to open.
                                conn.setConnectTimeout(10*1000);
                                // Any status other than 200 ends the thread without a message, and
                                // the image view keeps its current content.
                                if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
                                    InputStream is = conn.getInputStream();
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    Message message = Message.obtain();
                                    message.obj = bitmap;
                                    message.what = 1;
                                    // The bitmap travels through the handler because views may
                                    // only be changed on the thread that owns them.
                                    handler.sendMessage(message);
                                    is.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Any outcome releases the connection and its stream.
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // On failure only the dialog is closed; the text and rows keep their layout
                // defaults.
                loadingDialog.cancel();
            }
        });

        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setResult comes before finish so that code 16 reaches the caller's
                // onActivityResult.
                activity.setResult(16);
                activity.finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from these hooks leaves events to the activity.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }
}
