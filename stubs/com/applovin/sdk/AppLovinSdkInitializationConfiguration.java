// Stand-in for AppLovin's SDK start-up configuration (its mediation provider).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        mediationProvider = builder.mediationProvider;
    }

    /**
     * The SDK key and context are dropped here; the real builder keeps the key.
     */
    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static class Builder {
        private String mediationProvider;

        public Builder setMediationProvider(String provider) {
            mediationProvider = provider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
