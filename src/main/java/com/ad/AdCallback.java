/*
 * Receives an ad's show, error, click and close events; completion and loading are optional.
 */
package com.ad;

/**
 * 广告回调
 */
public interface AdCallback {
    void onShow();

    void onError(int code, String message);

    void onClick();

    void onClose();

    default void onComplete() {
    }

    default void onLoaded() {
    }
}
