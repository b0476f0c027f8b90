// Stand-in for the game's server calls (com.dorvafen.xsanguo.task.YhtService): records the role
// data submitted and makes an order number per pay request, as the game server would.
package com.dorvafen.xsanguo.task;

import android.app.Activity;
import android.util.Log;

import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.UserExtraData;

import java.util.ArrayList;
import java.util.List;

public class YhtService {
    private static final String TAG = "YhtService";

    private static final List<UserExtraData> submitted = new ArrayList<>();
    private static int orderCount;
    private static String lastOrderNumber;

    public static synchronized void submitExtraData(Activity activity, UserExtraData data) {
        Log.d(TAG, "submitExtraData type=" + data.getDataType() + " role=" + data.getRoleID());
        submitted.add(data);
    }

    /** Answers with a new order number, or onPayFailed when the params have no product id. */
    public static void Yhtpay(Activity activity, PayParams params, IPayListener listener) {
        if (params.getProductId() == null || params.getProductId().isEmpty()) {
            listener.onPayFailed("no product id");
            return;
        }
        String orderNumber;
        synchronized (YhtService.class) {
            orderCount++;
            orderNumber = "YHT" + orderCount + System.currentTimeMillis();
            lastOrderNumber = orderNumber;
        }
        Log.d(TAG, "Yhtpay order=" + orderNumber);
        listener.onPayResponse(new Paybeen(orderNumber));
    }

    /** Every UserExtraData submitted so far, oldest first. */
    public static synchronized List<UserExtraData> getSubmittedData() {
        return new ArrayList<>(submitted);
    }

    /** The order number made by the last successful Yhtpay, or null. */
    public static synchronized String getLastOrderNumber() {
        return lastOrderNumber;
    }

    /** Forgets everything recorded (for tests). */
    public static synchronized void reset() {
        submitted.clear();
        orderCount = 0;
        lastOrderNumber = null;
    }
}
