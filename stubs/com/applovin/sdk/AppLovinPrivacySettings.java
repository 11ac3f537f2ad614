// Stand-in for AppLovin's privacy settings: the consent and do-not-sell choices are recorded.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    static boolean hasUserConsent;
    static boolean doNotSell;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        Log.d("AppLovinSdk", "user consent " + consent);
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
        Log.d("AppLovinSdk", "do not sell " + value);
    }
}
