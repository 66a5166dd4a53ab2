/*
 * An empty abstract class that cannot be instantiated and has no behavior.
 */
package com.amap.location.signal.impl.a;

public abstract class PlaceholderQ0 {}
