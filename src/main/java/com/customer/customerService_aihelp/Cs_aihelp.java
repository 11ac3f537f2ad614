/*
 * Connects the AIHelp SDK to Unity. The constructor reads the key, domain and id from Android
 * string resources and starts SDK init; the init callback sets initFinish and, if Unity params are
 * already stored, sends a success notice to the Unity game object. The debug flag, the Unity
 * params and the message callback name are static and shared, while the rest of the state belongs
 * to each instance. updateUserInfo gates the later calls: before init finishes it restarts init
 * and returns 0, and after that it registers the user, starts unread-count polling once and
 * returns the entrance choice that showCustomerService maps to an entrance id. The push token is
 * held until init has finished and a user id exists, then sent once.
 */
package com.customer.customerService_aihelp;

import android.app.Activity;
import android.util.Log;

import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Cs_aihelp implements OnAIHelpInitializedCallback {
    final private static String TAGCS = "Cs_aihelp:";
    private static boolean bDebug = false;
    private boolean initFinish = false;
    private String pushToken = "";
    private boolean tokenSet = false;
    private  boolean uidset = false;
    private String aihelpUid = "";
    private String aihelp_app_key = "";
    private String aihelp_app_domain = "";
    private String aihelp_app_id = "";
    /**
     * The entrance ids are chosen by showCustomerService: humanEntrance when updateUserInfo
     * returns 1, FAQEntrance when it returns 2.
     */
    private String humanEntrance = "E001";
    private String FAQEntrance = "E002";
    private boolean setMessageListen = false;
    /**
     * Notify name for unread-count messages. Polling results reach Unity only while it is
     * non-null.
     */
    private static String msglistenCb = null;

    private static UnityParams unity_params = null;

    protected void LogD(final String tag, final String message) {
        if (!bDebug) return;
        Log.d(tag, message);
    }

    public static void Cs_aihelpSet(final boolean vDebug) {
        bDebug = vDebug;
    }

    public static void Cs_aihelpUnityParamsSet(final UnityParams vParams) {
        // Only the first params are kept; later calls do not replace them.
        if(unity_params == null) {
            unity_params = vParams;
        }
        // The value is read from the stored params, not from vParams. The first call must
        // therefore pass non-null params, and later params never supply this name.
        if(msglistenCb == null){
            msglistenCb = unity_params.getString("msglistenCb");
        }
    }


    public Cs_aihelp(Activity currentActivity) {
        // The values are read through UnityPlayer.currentActivity; the Activity argument is only
        // handed to the SDK init.
        aihelp_app_key = UnityPlayer.currentActivity.getString(R.string.aihelp_app_key);
        aihelp_app_domain = UnityPlayer.currentActivity.getString(R.string.aihelp_app_domain);
        aihelp_app_id = UnityPlayer.currentActivity.getString(R.string.aihelp_app_id);
        CommonFunc.LogD(TAGCS,"modifylogCheck key:::" + (aihelp_app_key.isEmpty() ? "" : "***") + "  domain:::"+aihelp_app_domain +"  id:::"+aihelp_app_id);
        if(bDebug) {
            AIHelpSupport.enableLogging(true);
        }
        // A failing init is logged and construction continues. initFinish stays false, so a later
        // updateUserInfo call tries init again.
        try {
            csInit(currentActivity);
        } catch (Exception e) {
            Log.e(TAGCS, "invalid init params : ", e);
        }
    }


    public void csInit(Activity currentActivity){
        // Once init has succeeded, further calls return at once; until then, each call starts SDK
        // init again.
        if(initFinish) return;
        LogD(TAGCS,"csInit");
        try {
            AIHelpSupport.init(currentActivity, aihelp_app_key, aihelp_app_domain, aihelp_app_id);//初始化
            AIHelpSupport.setOnAIHelpInitializedCallback(this);
        } catch (Exception e) {
            Log.e(TAGCS, "invalid init params : ", e);
        }
    }

    @Override
    public void onAIHelpInitialized(boolean isSuccess, String message) {
        LogD(TAGCS,"csInit finished isSuccess:"+isSuccess+"  message::"+message);
        // On failure nothing is sent to Unity and initFinish stays false.
        if(isSuccess) {
            initFinish = true;
            // If no params have been stored yet, the success notice is skipped, and nothing sends
            // it later.
            if (unity_params != null) {
                // 构建ｕnityMessage
                UnityMessage unityMessage = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                unityMessage.put("notify", unity_params.getString("notify"));
                unityMessage.put("result", "success");
                //  发送
                unityMessage.send();
            }
        }
    }


    private void startMessageListening(){
        // The flag is set before polling starts, so updateUserInfo starts polling at most once per
        // instance.
        setMessageListen = true;
        AIHelpSupport.startUnreadMessageCountPolling(new OnMessageCountArrivedCallback() {

            @Override
            public void onMessageCountArrived(int msgCount) {
                // The count is offset by 1000 before it is sent; for example, 3 unread messages go
                // to Unity as "1003".
                int msgcount = msgCount + 1000;
                LogD(TAGCS,"startMessageListening onMessageCountArrived  msgCount:"+msgcount);
                if (unity_params != null && msglistenCb != null) {
                    // 构建ｕnityMessage
                    UnityMessage unityMessage = new UnityMessage(unity_params.getString("gameobject"), unity_params.getString("method"));
                    unityMessage.put("notify", msglistenCb);
                    unityMessage.put("msgCount", Integer.toString(msgcount));
                    //  发送
                    unityMessage.send();
                }
            }
        });
    }

    public void csPushTokenSet(String token){
        // An empty token keeps the one stored earlier, so a later call with "" can still push that
        // earlier token.
        if(!token.equals("")){
            pushToken = token;
        }
        if(initFinish) {
            if(pushToken.equals(""))  return;

            LogD(TAGCS,"csPushTokenSet pushToken:"+pushToken+",uidset:"+uidset+",tokenSet:"+tokenSet+",bDebug:"+bDebug);
            // The token is pushed only after updateUserInfo has stored a uid, and tokenSet stops
            // repeats. updateUserInfo does not push the token itself, so a token that arrives
            // before the uid waits for the next call here.
            if (uidset && !tokenSet) {
                //  aihelp 更新用户信息。（包括pushToken）
                AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                        .setUserId(aihelpUid)
                        .build());
                AIHelpSupport.setPushTokenAndPlatform(pushToken, PushPlatform.FIREBASE);
                tokenSet = true;
                LogD(TAGCS,"csPushTokenSet pushToken is set");
            }
        }
    }


    /**
     * Returns 0 when init is unfinished or no uid is given, 1 when showType is "CS", and 2
     * otherwise.
     */
    public int updateUserInfo(String fields) throws JSONException {

        if(!initFinish){
            //  aihelp初始化
            csInit(UnityReflection.GetUnityActivity());
            return 0;
        }
        LogD(TAGCS,"updateUserInfo para:"+fields);

        int showType = 2;
        String user_id = "";
        String user_name = "";
        String server_id = "";
        String user_tags = "";
        JSONObject customData = new JSONObject();
        Gson gson = new Gson();
        // fields must be a JSON object whose values are all strings, because Gson parses it into a
        // Map<String, String>.
        Map<String,String> map = gson.fromJson(fields, new TypeToken<Map<String, String>>(){}.getType());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            switch(entry.getKey()) {
                case "uid":
                    user_id = entry.getValue();
                    LogD(TAGCS,"uid:"+user_id);
                    break;
                case "userName":
                    user_name = entry.getValue();
                    LogD(TAGCS,"userName:"+user_name);
                    break;
                case "serverID":
                    server_id = entry.getValue();
                    LogD(TAGCS,"serverID:"+server_id);
                    break;
                case "showType":
                    // Any other showType value leaves the default of 2.
                    if(entry.getValue().equals("CS")) showType = 1;
                    LogD(TAGCS,"showFAQ:"+showType);
                    break;
                default:
                    break;
            }
            // Keys starting with "tag" are joined with commas, in map iteration order; for
            // example, tag1=a and tag2=b give "a,b". Every other key, including uid, userName,
            // serverID and showType, goes into customData.
            if(entry.getKey().startsWith("tag")) {
                LogD(TAGCS,"tag add:"+entry.getValue());
                if(user_tags.equals("")) user_tags = entry.getValue();
                else user_tags = user_tags+","+entry.getValue();
            }else{
                customData.put(entry.getKey(), entry.getValue());
            }
        }
        // Without a uid, nothing is sent to the SDK, uidset is left as it was, and the caller gets
        // 0.
        if(user_id.equals("")) {
            LogD(TAGCS,"uid is empty");
            return 0;
        }
        uidset = true;
        aihelpUid = user_id;
        LogD(TAGCS,"userTags:"+user_tags);
        //  aihelp 更新用户信息。
        AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                .setUserId(user_id)
                .setUserName(user_name)
                .setServerId(server_id)
                .setUserTags(user_tags)
                .setCustomData(customData.toString())
                .build());

        // Polling starts after the first user update that succeeds.
        if(!setMessageListen){
            startMessageListening();
        }

        return showType;
    }

    public void showCustomerService(String fields) throws JSONException {
        LogD(TAGCS,"showFAQs para:"+fields);
        int result = updateUserInfo(fields);
        // A result of 0 means nothing is shown, either because init is still pending or because no
        // uid was given.
        if(result == 0) return;
        if(result == 2) {
            LogD(TAGCS,"show entrance:"+FAQEntrance);
            AIHelpSupport.show(FAQEntrance);
        } else {
            LogD(TAGCS,"show entrance:"+humanEntrance);
            AIHelpSupport.show(humanEntrance);
        }
    }


}
