/*
 * Checks the billing bridge against the test store, which treats every purchase as unpaid. The
 * checks cover init before and after set, the product list sent at init, a cancelled charge, and a
 * missing-order query with nothing to report. Each test clears the static manager first.
 */
package com.customer.billManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.customer.HostTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Billing set, init, purchase and missing orders on the stand-in store, which answers unpaid. */
public class BillingTest extends HostTest {
    /**
     * Shared with BillingPurchasesTest; billInit carries the comma-separated product ids, which
     * come back as a JSON array.
     */
    static final String INIT = "NativeBill._TAG_BillInit {\"gameobject\":\"ShopRoot\",\"method\":\"OnBill\",\"notify\":\"billInit\","
            + "\"billProcessCB\":\"billProcess\",\"billCheckCB\":\"billCheck\",\"billInit\":\"coin_1,coin_2\"}";

    @Before
    public void newManager() {
        NativeBill.mBillingManager = null;
    }

    @Test
    public void initListsTheValidProducts() throws Exception {
        // init before set: false, and the manager is made
        assertEquals(false, call(INIT));
        assertNotNull(NativeBill.mBillingManager);
        assertEquals(true, call(INIT));
        JSONObject message = lastMessage();
        assertEquals("billInit", message.getString("notify"));
        assertEquals("[\"coin_1\",\"coin_2\"]", decode(message.getString("validProducts")));
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() throws Exception {
        call("NativeBill._TAG_BillManageSet");
        call(INIT);
        call("NativeBill._TAG_Charge {\"productId\":\"coin_1\",\"uuid\":\"player-1001\"}");
        // The uuid given to Charge is passed to the purchase flow as the account id.
        assertTrue(logs("BillingClient").contains("purchase flow launched for account player-1001"));
        JSONObject message = lastMessage();
        assertEquals("billProcess", message.getString("notify"));
        // The store's unpaid answer is reported to billProcess as cancel.
        assertEquals("cancel", message.getString("result"));
    }

    @Test
    public void noMissingOrder() throws Exception {
        call("NativeBill._TAG_BillManageSet");
        call(INIT);
        call("NativeBill._TAG_GetRawMissingOrder {\"timeKey\":\"1734420000\"}");
        JSONObject message = lastMessage();
        assertEquals("billCheck", message.getString("notify"));
        // timeKey is echoed back unchanged so the game can match the reply to its query.
        assertEquals("1734420000", message.getString("timeKey"));
        assertEquals("success", message.getString("state"));
        assertEquals("noOrder", message.getString("message"));
    }
}
