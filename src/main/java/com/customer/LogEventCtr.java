/*
 * Forwards analytics events from Unity to Firebase and AppsFlyer. It does so only after the user
 * has agreed to the privacy policy, as recorded in PrivacyConsentFunc.isAgreePrivacy; each
 * platform also needs its own in-use flag.
 */
package com.customer;

import com.customer.appsflyerService.NativeAppsflyer;
import com.customer.firebaseService.NativeFirebase;

public enum  LogEventCtr {
    INSTANCE;
    public static boolean bDebug = true;
    private static String TAG = LogEventCtr.class.getSimpleName();
    /**
     * platFormArr is a comma list whose names are matched exactly, without trimming.
     * "firebase,appsflyer" sends the same fields to both enabled SDKs, while " appsflyer" or
     * unknown names are ignored.
     */
    @UnityCallable
    public static void _TAG_LogEvent(String paramString){
        CommonFunc.LogD(TAG,"_TAG_LogEvent(" + paramString + ")");
        if(!PrivacyConsentFunc.isAgreePrivacy){
            CommonFunc.LogD(TAG, "_TAG_LogEvent privacy policy disagree");
            return;
        }
        UnityParams unity_params = UnityParams.parse(paramString);
        String platform = unity_params.getString("platFormArr");
        String fields = unity_params.getString("fields");
        String[] platformArray = platform.split(",");
        for(int i=0;i<platformArray.length;i++){
            if(platformArray[i].equals("firebase") && NativeFirebase.isUseFirebase){
                NativeFirebase.firebaseLogEvent(fields);
            }
            else if(platformArray[i].equals("appsflyer") && NativeAppsflyer.isUseAppsflyer){
                NativeAppsflyer.appsflyerLogEvent(fields);
            }
        }
    }
}
