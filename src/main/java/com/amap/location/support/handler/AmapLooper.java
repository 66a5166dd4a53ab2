package com.amap.location.support.handler;

/**
 * The looper a caller names for its callbacks.
 */
public interface AmapLooper {
}
