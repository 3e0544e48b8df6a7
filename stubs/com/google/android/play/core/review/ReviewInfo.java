// Stand-in for Play Core's ReviewInfo, written from this app's callers:
// payed/activities/MainActivity only passes it from requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public abstract class ReviewInfo {

    ReviewInfo() {
    }
}
