package com.customer;

import android.util.Base64;

import com.customer.example.UnityHost;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs script lines through the Unity-host example, as the game calls the plug-in, and reads what
 * reached the game and the log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected final UnityHost host = new UnityHost();

    protected Object call(String line) throws Exception {
        return host.run(line);
    }

    /** The messages that reached the game, as "gameobject.method {json}". */
    protected static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The JSON of the last message to the game. */
    protected static JSONObject lastMessage() throws JSONException {
        List<String> messages = messages();
        String last = messages.get(messages.size() - 1);
        return new JSONObject(last.substring(last.indexOf(' ') + 1));
    }

    /** The log lines of a tag. */
    protected static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    protected static String decode(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
