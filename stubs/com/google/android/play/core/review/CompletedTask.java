// Part of the stand-in for Play Core's review API (not a class of the library), written from
// this app's callers: a Task that is complete when created. Listeners run on the main thread,
// posted to a Handler on the main Looper, because the caller writes prefs and rebuilds views.
package com.google.android.play.core.review;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

final class CompletedTask<ResultT> extends Task<ResultT> {

    private final ResultT result;
    private final Exception exception;

    private CompletedTask(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    static <ResultT> CompletedTask<ResultT> success(ResultT result) {
        return new CompletedTask<>(result, null);
    }

    static <ResultT> CompletedTask<ResultT> failure(Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }

    @Override
    public ResultT getResult() {
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
