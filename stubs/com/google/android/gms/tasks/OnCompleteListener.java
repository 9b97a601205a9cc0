// Stand-in for Google Play services' Tasks OnCompleteListener (the Tasks library is not served here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
