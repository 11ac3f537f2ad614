/*
 * Wraps the AppLovin MAX SDK to load and show one interstitial and one rewarded ad unit, and
 * reports ad states to Unity as UnityMessage objects. ApplovinInit starts the SDK, and six seconds
 * after its callback maxInit creates both ads with their listeners and starts the first loads.
 * Until then, preloadAd and showAd only answer unInitFinish. Every load goes through
 * onADViewFetch, which throttles each type to one load per 30 seconds, while the listeners retry
 * failed loads and refetch after an ad closes or fails. showAd stamps the call time and posts a
 * guard that reports failedToShow if the ad never displays, and results reach Unity only after
 * CallbackParamSet has supplied the target.
 */
package com.customer.advertisementSys;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.customer.appsflyerService.NativeAppsflyer;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public class Applovin_max {
    private static final String TAG = "Applovin_max";
    /**
     * Static, so DebugTagSet switches this class's LogD for every instance; calls that use Log.d
     * or CommonFunc.LogD directly ignore it.
     */
    private static boolean bDebug = true;

    private void LogD(String TAG, String msg) {
        if (Applovin_max.bDebug) {
            Log.d(TAG, msg);
        }
    }

    public Activity mActivity;

    public static void DebugTagSet(boolean check) {
        bDebug = check;
    }

    /**
     * Stores the Unity target read by sendMessage and the revenue listener through the keys
     * gameobject, method and notify; until this is called, no result reaches Unity.
     */
    public void CallbackParamSet(UnityParams reward_params) {
        unity_params = reward_params;
    }

    /**
     * Field initializers below read resource strings from UnityPlayer.currentActivity rather than
     * from this activity, so that activity must already be set when an instance is built.
     */
    Applovin_max(Activity activity) {
        mActivity = activity;
    }


    public void ApplovinInit() {
        LogD(TAG, "ApplovinInit");

        // setFinish turns later calls into no-ops; it is set as soon as initialize is requested,
        // not when the SDK reports success.
        if (setFinish) return;

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(applovinSDKKey, mActivity)
                .setMediationProvider("max")
                .build();

        AppLovinSdk.getInstance(mActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration initConfig) {
                Log.d(TAG, "onSdkInitialized");

                // Initialize Max
                new Handler().postDelayed(() ->
                {
                    // maxInit runs 6000 ms after the SDK callback, on the Looper of the thread
                    // that created the Handler; initFinish is set only after it, so both ad
                    // objects exist before preloadAd or showAd use them.
                    maxInit();
                    initFinish = true;
                }, 6000);
            }
        });
        setFinish = true;
    }

    void setConsent(boolean is_consent) {
        LogD(TAG, "setConsent status:" + is_consent);
    }


    private void maxInit() {
        LogD(TAG, "maxInit");

            // Each interstitial callback updates the showing flags and fetch state, then reports a
            // result string under adType interstitialAd.
            MaxAdListener mMaxInterstitialAdListener = new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    LogD(TAG, "mMaxInterstitialAdListener onAdLoaded");
                    interstitialAdLoading = 0;

                    sendMessage("interstitialAd", "adReady");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    LogD(TAG, "mMaxInterstitialAdListener onAdLoadFailed errorCode:" + error.getMessage());
                    interstitialAdLoading = 0;
                    // Retry trace: the first failure makes the count 1 and retries after 3000 ms,
                    // and failures 2 and 3 retry too; the fourth reaches 4 and reports adNotReady
                    // instead, so one cycle makes at most four load attempts.
                    interstitalAdfatchfailnumber++;
                    if (interstitalAdfatchfailnumber < 4) {
                        // Clearing the fetch time gets past the 30-second throttle in
                        // onADViewFetch, since now minus 0 is far above 30000.
                        interstitalAdFetchTime = 0;
                        LogD(TAG, "mMaxInterstitialAdListener onAdLoadFailed reLoadTimes:" + interstitalAdfatchfailnumber);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onADViewFetch("interstitialAd");
                            }
                        }, 3000);
                    } else {
                        sendMessage("interstitialAd", "adNotReady");
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    LogD(TAG, "mMaxInterstitialAdListener onAdDisplayFailed errorCode:" + error.getMessage());
                    adShowing = false;
                    interstitalAdShowing = false;

                    // Refetches only while interstitials are enabled; failedToShow is reported
                    // either way.
                    if (interstitial_on) {
                        interstitalAdFetchTime = 0;
                        onADViewFetch("interstitialAd");
                    }
                    sendMessage("interstitialAd", "failedToShow");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    LogD(TAG, "mMaxInterstitialAdListener onAdDisplayed");
                    // Zero marks the show as displayed: interPlayGuard then no longer matches its
                    // stamp, and onAdHidden reports showSuccess.
                    interstitalShowCallTime = 0;
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    LogD(TAG, "mMaxInterstitialAdListener onAdClicked");
                    // While a shown interstitial is on screen, a click yields two messages,
                    // adShowingClick and then adClick; otherwise it yields only adClick.
                    if (interstitalAdShowing) {
                        sendMessage("interstitialAd", "adShowingClick");
                    }
                    sendMessage("interstitialAd", "adClick");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    LogD(TAG, "mMaxInterstitialAdListener onAdHidden");
                    adShowing = false;
                    interstitalAdShowing = false;

                    if (interstitial_on) {
                        interstitalAdFetchTime = 0;
                        // A closed ad starts a fresh retry cycle, while a display failure keeps
                        // the current count.
                        interstitalAdfatchfailnumber = 0;
                        onADViewFetch("interstitialAd");
                    }
                    // If onAdDisplayed never ran, the stamp is still nonzero and the close is
                    // reported as failedToShow.
                    if (interstitalShowCallTime == 0) {
                        sendMessage("interstitialAd", "showSuccess");
                    } else {
                        sendMessage("interstitialAd", "failedToShow");
                    }
                }
            };

            // Mirrors the interstitial listener, but it refetches without checking a switch, and
            // it reports clicks and rewards once per show using flags that showAd resets.
            MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    LogD(TAG, "mMaxRewardedAdListener onAdLoaded");
                    rewardedAdLoading = 0;

                    sendMessage("rewardedAd", "adReady");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    LogD(TAG, "mMaxRewardedAdListener onAdLoadFailed1 errorCode:" + error.getMessage() + ",adUnitId:" + adUnitId);
                    rewardedAdLoading = 0;
                    // Same rule as for interstitials: the fourth failure in one cycle ends in
                    // adNotReady, and only preloadAd resets this count.
                    rewardedAdfatchfailnumber++;
                    if (rewardedAdfatchfailnumber < 4) {
                        rewardedAdFetchTime = 0;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onADViewFetch("rewardedAd");
                            }
                        }, 3000);
                    } else {
                        sendMessage("rewardedAd", "adNotReady");
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    LogD(TAG, "mMaxRewardedAdListener onAdDisplayFailed errorCode:" + error.getMessage());
                    adShowing = false;
                    rewardedAdShowing = false;

                    rewardedAdFetchTime = 0;
                    onADViewFetch("rewardedAd");
                    //showError
                    sendMessage("rewardedAd", "failedToShow");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    LogD(TAG, "mMaxRewardedAdListener onAdDisplayed");
                    rewardedShowCallTime = 0;
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    LogD(TAG, "mMaxRewardedAdListener onAdClicked rewardedAdHasClick:" + rewardedAdHasClick);
                    // Only the first click of each show is reported.
                    if (!rewardedAdHasClick) {
                        rewardedAdHasClick = true;
                        sendMessage("rewardedAd", "adShowingClick");
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    LogD(TAG, "mMaxRewardedAdListener onAdHidden");
                    adShowing = false;
                    rewardedAdShowing = false;

                    rewardedAdFetchTime = 0;
                    onADViewFetch("rewardedAd");
                    // Sent on every close, whether or not onUserRewarded has run.
                    sendMessage("rewardedAd", "showSuccess");
                }

                @Override
                public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                    LogD(TAG, "mMaxRewardedAdListener onUserRewarded");
                    // rewardedAdGiving limits this to one reward per show. If onAdHidden already
                    // cleared rewardedAdShowing, showSuccess is sent again after rewardedAdPlayed.
                    if (!rewardedAdGiving) {
                        rewardedAdGiving = true;
                        sendMessage("rewardedAd", "rewardedAdPlayed");
                        if (!rewardedAdShowing) {
                            sendMessage("rewardedAd", "showSuccess");
                        }
                    }
                }
            };

            // One revenue listener serves both ad units; it sends Unity a Base64 JSON summary and
            // then passes the same data to NativeAppsflyer.
            MaxAdRevenueListener mMaxAdRevenueListener = new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(final MaxAd ad) {
                    CommonFunc.LogD(TAG, "onAdRevenuePaid called");

                    double my_revenue = ad.getRevenue();
                    String countryCode = AppLovinSdk.getInstance(mActivity).getConfiguration().getCountryCode();
                    String networkName = ad.getNetworkName();
                    String adUnitId = ad.getAdUnitId();
                    MaxAdFormat adFormat = ad.getFormat();
                    String placement = ad.getPlacement();
                    String networkPlacement = ad.getNetworkPlacement();

                    // A revenue of -1 marks an invalid event; returning here skips both the Unity
                    // message and the NativeAppsflyer call.
                    if (my_revenue == -1) {
                        //Invalid (or unspecified) revenue event
                        CommonFunc.LogD(TAG,"onAdRevenuePaid error");
                        return;
                    }
                    String log = "onAdRevenuePaid" + " revenue::" + my_revenue + " countryCode::" + countryCode + " networkName::" + networkName + " adUnitId::" + adUnitId + " adFormat::" + adFormat.getLabel() + " placement::" + placement + " networkPlacement::" + networkPlacement;
                    CommonFunc.LogD(TAG,log);

                    try {
                        // Locale.US keeps a dot as the decimal separator; for example, 0.0025
                        // becomes "0.0025000000", with ten fraction digits.
                        String revenueStr = String.format(Locale.US, "%.10f", my_revenue);
                        CommonFunc.LogD(TAG,"onAdRevenuePaid revenueStr::" + revenueStr);

                        JSONObject revenueData = new JSONObject();
                        revenueData.put("revenue", revenueStr);
                        revenueData.put("countryCode", countryCode);
                        revenueData.put("networkName", networkName);
                        revenueData.put("adUnitId", adUnitId);
                        revenueData.put("adFormat", adFormat.getLabel());
                        // NO_WRAP keeps the Base64 text on one line, so it travels as a single
                        // parameter value.
                        String revenueBase64 = Base64.encodeToString(revenueData.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

                        if (unity_params != null) {
                            UnityMessage msg = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                            msg.put("notify", unity_params.getString("notify"));
                            // The event can come from either ad unit, so its adType is all.
                            msg.put("adType", "all");
                            msg.put("result", "didRevenue");
                            msg.put("revenueInfo", revenueBase64);
                            msg.send();
                        }
                    } catch (Exception e) {
                        // A JSON or send failure is only logged; the NativeAppsflyer call below
                        // still runs.
                        CommonFunc.LogD(TAG,"onAdRevenuePaid json error::" + e.getMessage());
                        e.printStackTrace();
                    }

                    //Appsflyer event log
                    NativeAppsflyer.appsflyerLogAdRevenue(networkName, "max", Locale.US, my_revenue, countryCode, adUnitId, adFormat.getLabel(), placement, networkPlacement);
                }
            };

            CommonFunc.LogD(TAG, "modifylogCheck interstitalAdID:::" + interstitalAdID + "  rewardedAdID:::" + rewardedAdID );

            // Interstitial Ad
            interstitialAd = new MaxInterstitialAd(interstitalAdID, mActivity);
            interstitialAd.setListener(mMaxInterstitialAdListener);
            interstitialAd.setRevenueListener(mMaxAdRevenueListener);

            interstitalAdFetchTime = 0;
            // A fetch time of 0 makes the first load pass the throttle.
            onADViewFetch("interstitialAd");

            // Rewarded Ad
            rewardedAd = MaxRewardedAd.getInstance(rewardedAdID, mActivity);
            rewardedAd.setListener(mMaxRewardedAdListener);
            rewardedAd.setRevenueListener(mMaxAdRevenueListener);

            rewardedAdFetchTime = 0;
            onADViewFetch("rewardedAd");
    }


    // loads an ad only if the last fetch of that type was more than 30 seconds ago
    private void onADViewFetch(String adType) {
        // Trace: with a fetch at 100000 ms and a call at 120000 ms, timePass is 20000 and the load
        // is skipped; at 131000 ms it is 31000, so the load runs. Any other adType is ignored.
        final long now = System.currentTimeMillis();
        if (adType.equals("interstitialAd")) {
            long timePass = now - interstitalAdFetchTime;
            if (timePass > 30000) {
                LogD(TAG, "onADViewFetch  interstitalAd" + "  loadAD  timePass:" + timePass);
                interstitalAdFetchTime = now;
                interstitialAdLoading = 1;
                interstitialAd.loadAd();
            } else {
                LogD(TAG, "onADViewFetch  interstitalAd" + "  unloadAD  timePass:" + timePass);
            }

        } else if (adType.equals("rewardedAd")) {
            long timePass = now - rewardedAdFetchTime;
            if (timePass > 30000) {
                LogD(TAG, "onADViewFetch  rewardedAd" + "  loadAD  timePass:" + timePass);
                rewardedAdFetchTime = now;
                rewardedAdLoading = 1;
                rewardedAd.loadAd();
            } else {
                LogD(TAG, "onADViewFetch  rewardedAd" + "  unloadAD  timePass:" + timePass);
            }
        }
    }

    public void preloadAd(String adType) {
        LogD(TAG, "preloadAd  adID:" + adType);
        // Before initFinish, the ad objects may not exist yet, so the call is answered with
        // unInitFinish under adType all.
        if (!initFinish) {
            sendMessage("all", "unInitFinish");
            return;
        }

        if (adType.equals("interstitialAd")) {
            if (interstitial_on) {
                if (!interstitialAd.isReady()) {
                    // adNotReady is sent at once. The fetch starts a fresh retry cycle but still
                    // obeys the 30-second throttle, and the load callbacks later send adReady or,
                    // after four failures, adNotReady.
                    sendMessage("interstitialAd", "adNotReady");
                    interstitalAdfatchfailnumber = 0;
                    onADViewFetch(adType);
                } else {
                    sendMessage("interstitialAd", "adReady");
                }
            } else {
                // With interstitials switched off, the caller gets adClose and nothing is loaded.
                sendMessage("interstitialAd", "adClose");
            }

        } else if (adType.equals("rewardedAd")) {
            if (!rewardedAd.isReady()) {
                sendMessage("rewardedAd", "adNotReady");
                rewardedAdfatchfailnumber = 0;
                onADViewFetch(adType);
            } else {
                sendMessage("rewardedAd", "adReady");
            }
        }

    }

    public void showAd(String adType) {
        LogD(TAG, "showAd  adID:" + adType);
        if (!initFinish) {
            sendMessage("all", "unInitFinish");
            return;
        }

        if (adType.equals("interstitialAd")) {
            // Nothing is loaded here; an ad that is not ready is only reported.
            if (!interstitial_on || !interstitialAd.isReady()) {
                sendMessage("interstitialAd", "adNotReady");
                return;
            }

            interstitialAdLoading = 0;
            interstitalAdShowing = true;
            // The lambda captures a local copy of this stamp, which the guard compares with the
            // field when it runs.
            interstitalShowCallTime = System.currentTimeMillis();
            adShowing = true;

            interstitialAd.showAd();
            //guard
            long mInterstitial_show_single = interstitalShowCallTime;
            //init TimeOuter
            new Handler().postDelayed(() -> interPlayGuard(mInterstitial_show_single), maxWaitTime_inter);

        } else if (adType.equals("rewardedAd")) {
            if (!rewardedAd.isReady()) {
                sendMessage("rewardedAd", "adNotReady");
                return;
            }

            // Per-show flags are cleared before showing, so this show's click and reward callbacks
            // each report once.
            rewardedAdHasClick = false;
            rewardedAdGiving = false;
            rewardedAdLoading = 0;
            rewardedAdShowing = true;
            rewardedShowCallTime = System.currentTimeMillis();
            adShowing = true;

            rewardedAd.showAd();
            //guard
            long mReward_show_single = rewardedShowCallTime;
            // The rewarded guard waits 30000 ms, not the 3000 ms used for interstitials, before it
            // can report failedToShow.
            new Handler().postDelayed(() -> rewardPlayGuard(mReward_show_single), maxWaitTime_reward);
        }
    }

    /**
     * Runs maxWaitTime_inter (3000 ms) after an interstitial show call. It acts only if an ad is
     * still marked as showing and interstitalShowCallTime still holds the stamp of that call.
     * onAdDisplayed sets the stamp to 0 and a later show writes a new one, so either makes this a
     * no-op.
     */
    private void interPlayGuard(long mInterstitial_show_single) {
        LogD(TAG, "interPlayGuard play fail mInterstitial_show_single:" + mInterstitial_show_single);
        if (adShowing && interstitalShowCallTime == mInterstitial_show_single) {
            LogD(TAG, "interPlayGuard play fail interstitalShowCallTime:" + interstitalShowCallTime);
            if (interstitial_on) {
                interstitalAdFetchTime = 0;
                onADViewFetch("interstitialAd");
            }
            adShowing = false;
            interstitalAdShowing = false;
            sendMessage("interstitialAd", "failedToShow");
        }
    }

    private void rewardPlayGuard(long mReward_show_single) {
        LogD(TAG, "rewardPlayGuard play fail mReward_show_single:" + mReward_show_single);
        // Same check as interPlayGuard: a zero stamp from onAdDisplayed, or a newer one from a
        // later show, makes this a no-op. Unlike interPlayGuard, it refetches without checking a
        // switch.
        if (adShowing && (rewardedShowCallTime == mReward_show_single)) {
            LogD(TAG, "rewardPlayGuard play fail rewardedShowCallTime:" + rewardedShowCallTime);
            rewardedAdFetchTime = 0;
            onADViewFetch("rewardedAd");
            adShowing = false;
            rewardedAdShowing = false;
            sendMessage("rewardedAd", "failedToShow");
        }
    }

    /**
     * Answers synchronously and sends nothing to Unity. The null checks return false for calls
     * made before maxInit creates the ads, and unknown types also return false.
     */
    public boolean getAdIsReady(String adType) {
        LogD(TAG, "getAdIsReady ADType:" + adType);

        boolean isReady = false;
        if (adType.equals("interstitialAd")) {
            if (interstitial_on && this.interstitialAd != null && this.interstitialAd.isReady()) // only when interstitials are enabled and an ad is loaded
                isReady = true;
        } else if (adType.equals("rewardedAd")) {
            if (this.rewardedAd != null && this.rewardedAd.isReady())
                isReady = true;
        }

        return isReady;
    }

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    /**
     * Set once ApplovinInit has requested SDK initialization, and readable from outside the class.
     */
    public boolean setFinish = false;
    private boolean initFinish = false;
    /**
     * True from a show call until a close, a display failure or a guard timeout; the guards act
     * only while it is set.
     */
    private boolean adShowing = false;

    /**
     * Read from UnityPlayer.currentActivity resources when the object is constructed.
     */
    private String interstitalAdID = UnityPlayer.currentActivity.getString(R.string.interstitalAdID);
    private int interstitialAdLoading = 0;
    /**
     * Time of the last interstitial load in ms; 0 lets the next onADViewFetch load at once.
     */
    private long interstitalAdFetchTime = 0;
    private int interstitalAdfatchfailnumber = 0;
    /**
     * Stamp of the last interstitial show call; onAdDisplayed sets it to 0.
     */
    private long interstitalShowCallTime = 0;
    private boolean interstitalAdShowing = false;
    private final int maxWaitTime_inter = 3000;

    private String rewardedAdID = UnityPlayer.currentActivity.getString(R.string.rewardedAdID);
    private int rewardedAdLoading = 0;
    private long rewardedAdFetchTime = 0;
    private int rewardedAdfatchfailnumber = 0;
    private long rewardedShowCallTime = 0;
    private boolean rewardedAdShowing = false;
    private final int maxWaitTime_reward = 30000;
    private boolean rewardedAdHasClick = false;
    private boolean rewardedAdGiving = false;

    /**
     * When false, interstitial preload, show and refetch are skipped.
     */
    private boolean interstitial_on = true;
    private final String applovinSDKKey = UnityPlayer.currentActivity.getString(R.string.applovin_sdk_key);


    private UnityParams unity_params;

    /**
     * Drops the result if CallbackParamSet has not been called. Otherwise each message carries
     * notify, adType and result to the stored game object and method.
     */
    private void sendMessage(String adType, String result) {
        if (unity_params != null) {
            UnityMessage msg = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
            msg.put("notify", unity_params.getString("notify"));
            msg.put("adType", adType);
            msg.put("result", result);
            msg.send();
        }
    }
}
