// Stand-in for Google Play services' task listener (part of the Firebase services that cannot be reached here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
