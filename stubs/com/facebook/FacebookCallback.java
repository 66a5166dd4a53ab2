// Stand-in for Facebook's login callback (a sign-in service that cannot be reached here).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException exception);
}
