// Stand-in for Play Core's Task, written from this app's callers:
// payed/activities/MainActivity reads isSuccessful, getResult, getException and adds complete listeners.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Exception getException();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
