/*
 * Sets up AIHelp from scratch before each test: launch, a cleared static service, set, then init
 * with a message-count callback, followed by one second of simulated time for init to report
 * success. The tests then check user info, the unread-count message, the entrance shown for each
 * showType, the push token, and that nothing is shown without a uid.
 */
package com.customer.customerService_aihelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** AIHelp customer service. */
public class CustomerServiceTest extends HostTest {
    @Before
    public void initialised() throws Exception {
        call("launch");
        // Clearing the static service makes set build a fresh one for each test.
        NativeAIhelp.mCustomerService = null;
        assertEquals(true, call("NativeAIhelp._TAG_GetIsUseAihelp"));
        call("NativeAIhelp._TAG_AihelpSet");
        call("NativeAIhelp._TAG_AihelpInit {\"gameobject\":\"CsRoot\",\"method\":\"OnCs\",\"notify\":\"csInit\",\"msglistenCb\":\"csMsg\"}");
        // Init reports success only after this delay, so the first message exists once it has
        // passed.
        call("wait 1000");
    }

    private static List<String> shown() {
        // Removes the 14-character "show entrance " prefix and keeps the four-character entrance
        // id.
        return logs("AIHelpSupport").stream().filter(l -> l.startsWith("show entrance")).map(l -> l.substring(14, 18)).toList();
    }

    @Test
    public void initUserInfoAndEntrances() throws Exception {
        assertEquals("CsRoot.OnCs {\"result\":\"success\",\"notify\":\"csInit\"}", messages().get(0));
        assertEquals(true, call("NativeAIhelp._TAG_UpdateUserInfo {\"fields\":{\"uid\":\"p1\",\"userName\":\"Lucky\",\"tag1\":\"vip\"}}"));
        assertTrue(logs("AIHelpSupport").get(0), logs("AIHelpSupport").get(0).startsWith("user info UserConfig{userId=p1, userName=Lucky"));
        // Fields other than uid and userName are passed on as user tags.
        assertTrue(logs("AIHelpSupport").get(0).contains("userTags=vip"));
        // the unread count starts polling with the first user info: count + 1000
        assertEquals("CsRoot.OnCs {\"msgCount\":\"1000\",\"notify\":\"csMsg\"}", messages().get(1));
        call("NativeAIhelp._TAG_ShowCustomerService {\"fields\":{\"uid\":\"p1\",\"showType\":\"CS\"}}");
        call("NativeAIhelp._TAG_ShowCustomerService {\"fields\":{\"uid\":\"p1\",\"showType\":\"FAQ\"}}");
        // CS and FAQ each open a different entrance, shown in call order.
        assertEquals(List.of("E001", "E002"), shown());
        call("NativeAIhelp._TAG_CsPushTokenSet {\"token\":\"push-token-1\"}");
        // The push token is registered on the FIREBASE platform.
        assertTrue(logs("AIHelpSupport").contains("push token push-token-1 on FIREBASE"));
    }

    @Test
    public void withoutUidNothingIsShown() throws Exception {
        call("NativeAIhelp._TAG_ShowCustomerService {\"fields\":{\"userName\":\"Lucky\",\"showType\":\"CS\"}}");
        assertTrue(shown().isEmpty());
        // Without a uid nothing is shown and no message is sent, so the init success stays the
        // only message.
        assertEquals(1, messages().size());
    }
}
