/*
 * Checks the Firebase messaging path: data pushes reach the game, and notification pushes post
 * system notifications only in the background. The setup runs consent, analytics and
 * cloud-messaging init before each test, so every test starts with PushRoot.OnPush as the target.
 * Each test then sends pushes through call and checks two outputs: the game messages from
 * messages(), and the notifications read from Robolectric's NotificationManager shadow. A push
 * with a sceneKey reaches the game prefixed by "foreground_" while the game is in front. A
 * notification push posts a notification on channel game_push only after "background".
 */
package com.customer.firebaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.customer.HostTest;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push messages through the manifest's messaging service. */
public class PushTest extends HostTest {
    /**
     * The assertions below show what each name is for: notify is the tag on data pushes, and
     * msglistenCb is the tag on the elva message count.
     */
    @Before
    public void pushReady() throws Exception {
        call("PrivacyConsentFunc._TAG_PrivacyPolicySet {\"result\":\"agree\"}");
        call("NativeFirebase._TAG_FirebaseAnalyticsSet");
        call("NativeFirebase._TAG_FirebaseCloudMessageInit {\"gameobject\":\"PushRoot\",\"method\":\"OnPush\",\"notify\":\"push\",\"msglistenCb\":\"csMsg\"}");
    }

    /**
     * Reads every notification posted so far from the shadow of the application's
     * NotificationManager; the tests check only the first entry.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void dataGoesToTheGameAndNotificationsShowInTheBackground() throws Exception {
        call("push {\"from\":\"s\",\"sceneKey\":\"shop\"}");
        // The game is in front, so sceneKey "shop" arrives as "foreground_shop" with the notify
        // tag "push".
        assertEquals("PushRoot.OnPush {\"sceneKey\":\"foreground_shop\",\"notify\":\"push\"}", messages().get(0));
        call("push {\"from\":\"s\",\"elva\":\"yes\"}");
        // An elva push is not passed on as is; it becomes a message count of "1" sent under the
        // csMsg tag.
        assertEquals("PushRoot.OnPush {\"msgCount\":\"1\",\"notify\":\"csMsg\"}", messages().get(1));
        // in front, no notification shows
        call("push {\"from\":\"s\",\"gcm.notification.title\":\"Bonus\",\"gcm.notification.body\":\"Coins\"}");
        assertTrue(notifications().isEmpty());
        // After this the game counts as backgrounded, so the same title and body push that posted
        // nothing just above now posts one.
        call("background");
        call("push {\"from\":\"s\",\"gcm.notification.title\":\"Bonus\",\"gcm.notification.body\":\"Coins\"}");
        Notification notification = notifications().get(0);
        assertEquals("game_push", notification.getChannelId());
        assertEquals("Bonus", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Coins", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        call("push {\"from\":\"s\",\"gcm.notification.body\":\"Spin\"}");
        // This push has a body but no title, so the notification's title falls back to "Casino".
        assertEquals("Casino", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // AppsFlyer's uninstall tracking is dropped whole
        call("push {\"from\":\"s\",\"af-uinstall-tracking\":\"1\",\"sceneKey\":\"x\",\"gcm.notification.body\":\"silent\"}");
        // The notification body is still "Spin" and only two game messages exist, so the sceneKey
        // and the body were both dropped.
        assertEquals("Spin", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, messages().size());
    }

    @Test
    public void aNotificationShowsWhenTheGameIsNotRunning() throws Exception {
        call("background");
        // With no current activity, the game counts as not running, and a notification is still
        // posted.
        UnityPlayer.currentActivity = null;
        call("push {\"from\":\"s\",\"gcm.notification.title\":\"Bonus\",\"gcm.notification.body\":\"Coins\"}");
        assertEquals("Coins", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theServiceKeepsTheFirstParams() throws Exception {
        // This second init changes the target for the token callback but not for pushes, which
        // still go to PushRoot.
        call("NativeFirebase._TAG_FirebaseCloudMessageInit {\"gameobject\":\"Other\",\"method\":\"OnOther\",\"notify\":\"other\"}");
        call("push {\"from\":\"s\",\"sceneKey\":\"shop\"}");
        assertEquals("PushRoot.OnPush {\"sceneKey\":\"foreground_shop\",\"notify\":\"push\"}", messages().get(0));
        // a new token reaches the service's onNewToken, which hands it to AppsFlyer
        call("NativeFirebase.RefreshFirebase_token");
        // The 13 characters are exactly "Other.OnOther": five, one dot, seven.
        assertEquals("Other.OnOther", messages().get(1).substring(0, 13));
        assertEquals(MyFirebaseMessagingService.refreshedTokenGol, lastMessage().getString("token"));
    }
}
