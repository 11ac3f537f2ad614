// Stand-in for AppLovin's privacy settings: the consent and do-not-sell choices are logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
        Log.d("AppLovinSdk", "user consent " + consent);
    }

    public static void setDoNotSell(boolean value, Context context) {
        Log.d("AppLovinSdk", "do not sell " + value);
    }
}
