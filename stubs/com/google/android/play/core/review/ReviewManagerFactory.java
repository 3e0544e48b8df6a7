// Stand-in for Play Core's ReviewManagerFactory, written from this app's callers:
// payed/activities/MainActivity calls create(this). There is no store here: the request
// completes with a ReviewInfo and the launch completes without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new StandInReviewManager();
    }

    private static class StandInReviewInfo extends ReviewInfo {
    }

    private static class StandInReviewManager implements ReviewManager {

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return CompletedTask.success(new StandInReviewInfo());
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            if (reviewInfo == null) {
                return CompletedTask.failure(new IllegalArgumentException("reviewInfo is null"));
            }
            return CompletedTask.success(null);
        }
    }
}
