/*
 * Gives the test store owned purchases in a chosen state and checks what the billing bridge
 * reports and consumes. Before each test, the manager is cleared, set and initialised. The replies
 * helper then drops billInit messages, so only billProcess and billCheck replies are indexed. The
 * tests cover consuming a paid order and listing pending purchases. They also cover reporting an
 * unmatched purchase as a success with its encoded token, and the three query statuses: the
 * missing-order query, the query after init, and the query after paid.
 */
package com.customer.billManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.customer.HostTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Paid orders and the purchase rules, with purchases that only the test's own calls give the store.
 */
public class BillingPurchasesTest extends HostTest {
    @Before
    public void shop() throws Exception {
        // Clearing the static manager makes set build a new one, so no state carries over from an
        // earlier test.
        NativeBill.mBillingManager = null;
        call("NativeBill._TAG_BillManageSet");
        call(BillingTest.INIT);
    }

    private static void own(String productId, String orderId, String token, int state) throws Exception {
        // The purchase JSON holds the fields the bridge reads; the state decides whether it counts
        // as pending or paid.
        BillingClient.addOwnedPurchase(new Purchase(new JSONObject().put("productId", productId).put("orderId", orderId)
                .put("purchaseToken", token).put("packageName", "com.unity3d.player").put("purchaseState", state).toString(), ""));
    }

    /** The messages to the game's billProcess and billCheck callbacks. */
    private static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (String message : messages()) {
            JSONObject json = new JSONObject(message.substring(message.indexOf(' ') + 1));
            // Skips the init reply so that index positions refer only to purchase replies.
            if (!json.getString("notify").equals("billInit")) {
                replies.add(json);
            }
        }
        return replies;
    }

    @Test
    public void aPaidPurchaseIsConsumed() throws Exception {
        own("coin_1", "GPA.1", "token-1", Purchase.PurchaseState.PURCHASED);
        // BillPaid finds the owned purchase by product and order id, then consumes it.
        call("NativeBill._TAG_BillPaid {\"productId\":\"coin_1\",\"orderId\":\"GPA.1\"}");
        JSONObject message = lastMessage();
        assertEquals("onConsume", message.getString("result"));
        assertEquals("coin_1", message.getString("productId"));
    }

    @Test
    public void purchasesAwaitingProcessing() throws Exception {
        // pending ones are listed once per query, in one message, and never consumed
        own("coin_p1", "GPA.p1", "token-p1", Purchase.PurchaseState.PENDING);
        own("coin_p2", "GPA.p2", "token-p2", Purchase.PurchaseState.PENDING);
        call("NativeBill._TAG_GetRawMissingOrder {\"timeKey\":\"k1\"}");
        List<JSONObject> replies = replies();
        assertEquals("pending", replies.get(0).getString("result"));
        // The pending product ids arrive encoded, joined by commas in the order they were owned.
        assertEquals("coin_p1,coin_p2", decode(replies.get(0).getString("message")));
        // A second reply always follows, saying whether any order needs handling; pending
        // purchases alone count as noOrder.
        assertEquals("noOrder", replies.get(1).getString("message"));

        // an unmatched purchase is reported as success with its Base64 token, and is an order
        own("coin_u", "GPA.u", "token-u", Purchase.PurchaseState.PURCHASED);
        call("NativeBill._TAG_GetRawMissingOrder {\"timeKey\":\"k2\"}");
        replies = replies();
        // The success reply comes just before the haveOrder summary, hence second from last.
        JSONObject success = replies.get(replies.size() - 2);
        assertEquals("success", success.getString("result"));
        assertEquals("coin_u", success.getString("productId"));
        assertEquals("token-u", decode(success.getString("purchaseToken")));
        assertEquals("haveOrder", replies.get(replies.size() - 1).getString("message"));

        // status 1 (after init) only lists pending ones
        int before = replies.size();
        call(BillingTest.INIT);
        replies = replies();
        // A repeated init triggers exactly one extra reply, the pending list, with no success or
        // order summary.
        assertEquals(before + 1, replies.size());
        assertEquals("pending", replies.get(before).getString("result"));

        // status 2 (after paid) consumes the matched one, and then there is no order
        call("NativeBill._TAG_BillPaid {\"productId\":\"coin_u\",\"orderId\":\"GPA.u\"}");
        replies = replies();
        assertEquals("coin_u", replies.get(replies.size() - 1).getString("productId"));
        assertEquals("onConsume", replies.get(replies.size() - 1).getString("result"));
        call("NativeBill._TAG_GetRawMissingOrder {\"timeKey\":\"k3\"}");
        // Once consumed, the purchase no longer shows up, and only pending ones are left.
        assertEquals("noOrder", lastMessage().getString("message"));
        // Pending purchases are never reported as success.
        assertTrue(replies().stream().noneMatch(r -> r.optString("result").equals("success") && r.optString("productId").equals("coin_p1")));
    }
}
