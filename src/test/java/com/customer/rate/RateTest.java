/*
 * Checks the in-app review: NativeRate reports that rating is used, and PopRate makes
 * ReviewManager log a review request and then a launch, in that order.
 */
package com.customer.rate;

import static org.junit.Assert.assertEquals;

import com.customer.HostTest;

import java.util.List;

import org.junit.Test;

/** The in-app review flow. */
public class RateTest extends HostTest {
    @Test
    public void popRateRequestsAndLaunchesTheReviewFlow() throws Exception {
        assertEquals(true, call("NativeRate._TAG_GetIsUseRating"));
        assertEquals(true, call("NativeRate._TAG_PopRate"));
        assertEquals(List.of("review flow requested", "review flow launched"), logs("ReviewManager"));
    }
}
