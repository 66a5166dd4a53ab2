package com.amap.location.support.util;

/**
 * Calls methods that are reached by name.
 */
public class ReflectUtils {

    /**
     * Only public static methods: types must match the declared parameters exactly, and thrown
     * errors arrive wrapped.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] types) throws Exception {
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }
}
