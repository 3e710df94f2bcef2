package com.quasalix.core.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type argument a subclass gives its generic superclass, e.g. X for
 * {@code new ResultCallBack<X>() {}}, so a response body can be converted to that type.
 */
public class ReflectUtil {

    /**
     * The first actual type argument of the nearest parameterized superclass of cls; Object when
     * no superclass is parameterized.
     */
    public static Type getSuperclassTypeParameter(Class<?> cls) {
        Type superclass = cls.getGenericSuperclass();
        while (superclass instanceof Class && superclass != Object.class) {
            superclass = ((Class<?>) superclass).getGenericSuperclass();
        }
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
