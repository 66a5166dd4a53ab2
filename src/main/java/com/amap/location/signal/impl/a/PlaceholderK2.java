/*
 * Declares an abstract class whose static init method has an empty body, so calling it does
 * nothing.
 */
package com.amap.location.signal.impl.a;

public abstract class PlaceholderK2 {
	public static void init() {

	}
}
