/*
 * Keeps only resultStatus from the result map and ignores the other entries.
 */
package com.brinefen.sdk.web;

import java.util.Map;

/**
 * Result map of the Alipay app payment; resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            // A null map leaves resultStatus null.
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
