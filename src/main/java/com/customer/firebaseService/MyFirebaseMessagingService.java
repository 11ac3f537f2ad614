/*
 * Receives Firebase Cloud Messaging traffic for the app. Incoming data keys are forwarded to the
 * game object and method named in the UnityParams that NativeFirebase hands over. A system
 * notification is posted only when the message has a notification payload and the app is not in
 * the foreground. New tokens are stored in static fields that NativeFirebase also reads and
 * writes, and are passed to AppsFlyer for uninstall tracking. Until those params are set, data
 * messages are logged but not forwarded.
 */
package com.customer.firebaseService;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.customer.CommonFunc;
import com.customer.UnityMessage;
import com.customer.UnityParams;
import com.customer.UnityReflection;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.R;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "MyFirebaseMsgService";
  /**
   * Latest push token, "unknown" until onNewToken or a NativeFirebase refresh stores one.
   */
  public static String refreshedTokenGol = "unknown";
  /**
   * 0 initially or after a failed fetch, 2 once NativeFirebase starts a fetch (it stays 2 after
   * success), 1 after onNewToken delivers a token.
   */
  public static int tokenStatus = 0;
  private static UnityParams unity_params = null;
  /**
   * The first non-null params win; later calls are ignored, so the reply target cannot be changed
   * once set.
   */
  public static void MyFirebaseMessagingServiceUnityParamsSet(UnityParams up){
    if (unity_params == null){
      unity_params = up;
    }
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage){
    Log.d(TAG, "onMessageReceived  From: " + remoteMessage.getFrom());
    // Messages carrying this key are dropped before any forwarding or notification.
    if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {//判断是否是AppsFlyer消息用
      return;
    }
    if (remoteMessage.getData().size() > 0) {
      for (String i : remoteMessage.getData().keySet()) {
        String value = remoteMessage.getData().get(i);
        Log.d(TAG, "attribute: " + i + " = " + value);
        // elva=yes sends a notify taken from msglistenCb with msgCount "1" and ends the loop, so
        // keys iterated after it, sceneKey included, are not examined.
        if (i.equals("elva") && value.equals("yes")) {
          if (unity_params != null) {
            UnityMessage unityMessage =
              new UnityMessage(
                unity_params.getString("gameobject"),
                unity_params.getString("method"));
            unityMessage.put("notify", unity_params.getString("msglistenCb"));
            unityMessage.put("msgCount", Integer.toString(1));
            unityMessage.send();
          }
          break;
        }
        if (i.equals("sceneKey")) {
          if (unity_params != null) {
            // The value is prefixed, e.g. sceneKey=shop is sent as "foreground_shop".
            String newValue = "foreground_" + value;
            UnityMessage unityMessage =
              new UnityMessage(
                unity_params.getString("gameobject"),
                unity_params.getString("method"));
            unityMessage.put("notify", unity_params.getString("notify"));
            unityMessage.put("sceneKey", newValue);
            unityMessage.send();
          }
        }
      }
    }

    //前景執行的就不需要發送通知(進去遊戲狀態就等於已點開通知)
    Log.d(TAG, "isTopActivity() "+ isTopActivity());
    // Data keys above are forwarded before this check, so a foreground app still gets them; only
    // the system notification is skipped.
    if (isTopActivity()) {
      return;
    }
    // Data-only messages never produce a system notification.
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody() + ",title："+remoteMessage.getNotification().getTitle());
      sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
    }
  }

  @Override
  public void onNewToken(String token) {// 取得 token
    Log.d(TAG, "Refreshed token: " + token);
    tokenStatus = 1;
    refreshedTokenGol = token;
    AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
  }

  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }

  private void sendNotification(String messageBody, String messageTitle) {
    // Opens whatever class the Unity activity has, or the app's launch activity when the app is not
    // running. CLEAR_TOP brings an existing instance forward instead of stacking a new one.
    Activity unityActivity = UnityReflection.GetUnityActivity();
    Intent intent = unityActivity != null ? new Intent(this, unityActivity.getClass())
      : getPackageManager().getLaunchIntentForPackage(getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // requestCode 0 is shared by every notification, and FLAG_ONE_SHOT lets the tap intent fire
    // once.
    PendingIntent pendingIntent = PendingIntent.getActivity(
      this,//context
      0,//requestCode
      intent,
      /*
       * PendingIntent.FLAG_CANCEL_CURRENT
       *如果intent不同，则把当前的PendingIntent取消掉，然后产生一个新的PendingIntent。如果intent相同的话，则把原来的PendingIntent里面的extras换成新intent里面的extras。
       * PendingIntent.FLAG_UPDATE_CURRENT
       *如果匹配的PendingIntent存在，则以intent为基础创建一个新的PendingIntent并复用requestCode，若匹配PendingIntent不存在，则以创建新的PendingIntent。
       *FLAG_ONE_SHOT
       *在新创建的pendingIntent使用后自动删除，下次使用相同pendingIntent会失败。
       *FLAG_NO_CREATE
       *如果pendingintent不存在，不创建，直接返回一个null。
       *FLAG_IMMUTABLE
       *新创建的pendingIntent是不可变的，不常用。
       */
      PendingIntent.FLAG_ONE_SHOT
        | PendingIntent.FLAG_MUTABLE
    );
    // A missing or empty title falls back to the app_name string resource.
    if (messageTitle == null || messageTitle.equals("")){
      int id = getResources().getIdentifier("app_name", "string", getPackageName());
      messageTitle = getResources().getString(id);
      Log.d(TAG, "messageTitle = appname: " + messageTitle);
    }
    String channelId = getString(R.string.remote_notification_channel_id);
    String channelName = getString(R.string.remote_notification_channel_name);
    CommonFunc.LogD(TAG, "modifyStrings.xml channelId::" + channelId + "   channelName::" + channelName);
    // Icons are looked up by resource name at run time: ic_launcher_foreground for the large icon,
    // app_icon for the small one.
    int res_id_mipmap = getResources().getIdentifier("ic_launcher_foreground", "mipmap", getPackageName());
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), res_id_mipmap);
    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
      .setSmallIcon(getResources().getIdentifier("app_icon", "mipmap", getPackageName()))// 通知欄的icon
      .setContentTitle(messageTitle)
      .setContentText(messageBody)
      .setAutoCancel(true) // 點通知產生的APP會消失
      .setSound(defaultSoundUri)
      .setLargeIcon(bmp) // 大icon
      .setContentIntent(pendingIntent) // 當用戶點擊通知，執行的intent。（if null则不会执行）
    ;
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    Log.d(TAG, "sendNotification: ");
    // Channels exist only from Android O; creating one whose id already exists keeps the existing
    // channel, so repeating this for each notification is allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Log.d(TAG, "sendNotification channelId:" + channelId + "，channelName:" + channelName);
      NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);
    }
    // A fixed id of 0 means each new notification replaces the one shown before.
    notificationManager.notify(0/* ID of notification */, notificationBuilder.build()); // .build代表建構完成
  }

  /**
   * True only when a running process named like the package reported by CommonFunc has foreground
   * importance; a null process list counts as not foreground.
   */
  private boolean isTopActivity(){
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);//activity
    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    if (appProcesses != null) {
      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        String appPackageName = CommonFunc._TAG_GetPackageName();
        //            appProcess.processName 进程名是否等于bundle name   获取是importance 正在交互
        Log.d(TAG, "isTopActivity  appProcesses:::" + appProcess.processName + "   appPackageName:::" + appPackageName);
        if (appProcess.processName.equals(appPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          return true;
        }
      }
    } else {
      Log.d(TAG, "isTopActivity  appProcesses null");
    }
    return false;
  }
}
