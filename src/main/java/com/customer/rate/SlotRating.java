/*
 * Asks the Play review API for review info and, when that request succeeds, launches the review
 * flow on the activity given at construction.
 */
package com.customer.rate;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class SlotRating {
    //인앱 팝업형 평가를 위한 소스
    public Activity mActivity;

    SlotRating(Activity activity) {
        mActivity = activity;
    }

    public void ShowAppRatingPop() {
        //ShowInAppRatingPopup
        try {
            ReviewManager manager = ReviewManagerFactory.create(mActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The listener runs after the request finishes; a failed task is ignored silently, and
            // the result of launchReviewFlow is never checked.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(mActivity, reviewInfo);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously reach this catch, such as those raised while
            // creating the manager, requesting or registering the listener.
            Log.d("RATETODO",  e.toString());
        }
    }
}
