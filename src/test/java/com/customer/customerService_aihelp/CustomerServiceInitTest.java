package com.customer.customerService_aihelp;

import static org.junit.Assert.assertEquals;

import com.customer.HostTest;

import org.junit.Test;

/** AIHelp init before any set: its own JVM, so no earlier init has left its params behind. */
public class CustomerServiceInitTest extends HostTest {
    @Test
    public void initWithoutSetKeepsItsParams() throws Exception {
        call("launch");
        call("NativeAIhelp._TAG_AihelpInit {\"gameobject\":\"CsRoot\",\"method\":\"OnCs\",\"notify\":\"csInit\"}");
        call("wait 1000");
        assertEquals("CsRoot.OnCs {\"result\":\"success\",\"notify\":\"csInit\"}", messages().get(0));
    }
}
