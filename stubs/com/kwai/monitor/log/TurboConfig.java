// Stand-in for the Kwai ad-attribution SDK's configuration (com.kwai.monitor.log.TurboConfig).
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    private final String appId;
    private final String appChannel;

    private TurboConfig(TurboConfigBuilder builder) {
        appId = builder.appId;
        appChannel = builder.appChannel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public static class TurboConfigBuilder {
        private String appId;
        private String appChannel;

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The app name is dropped here, and so is the flag passed to setEnableDebug below, while
         * the Kwai builder keeps both for the SDK.
         */
        public TurboConfigBuilder setAppName(String appName) {
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
