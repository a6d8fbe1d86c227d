// Stand-in for the Pangle SDK's PAGConfig: the app id and options the SDK starts with.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;
    final boolean debugLog;
    final boolean useTextureView;

    PAGConfig(Builder builder) {
        appId = builder.appId;
        debugLog = builder.debugLog;
        useTextureView = builder.useTextureView;
    }

    public static class Builder {
        private String appId;
        private boolean debugLog;
        private boolean useTextureView;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
