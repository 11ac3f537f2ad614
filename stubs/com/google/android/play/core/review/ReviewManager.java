// Stand-in for Play's in-app review (the store is not rebuilt): the request succeeds and the
// launch completes with no UI.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("ReviewManager", "review flow requested");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow launched");
        return Tasks.forResult(null);
    }
}
