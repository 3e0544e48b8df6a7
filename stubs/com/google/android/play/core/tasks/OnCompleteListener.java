// Stand-in for Play Core's OnCompleteListener, written from this app's callers:
// payed/activities/MainActivity passes lambdas "task -> ..." to Task.addOnCompleteListener.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {

    void onComplete(Task<ResultT> task);
}
