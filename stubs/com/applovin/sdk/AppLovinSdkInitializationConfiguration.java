// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration and its builder. The context may
// be null (the code builds it in a field initialiser).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {

    private AppLovinSdkInitializationConfiguration() {
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder setMediationProvider(String mediationProvider) {
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration();
        }
    }
}
