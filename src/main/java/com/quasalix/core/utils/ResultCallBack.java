/*
 * Listener that stores the type ReflectUtil derives from its concrete subclass when the object is
 * built. Response handlers decode a body into that type before passing it to call.
 */
package com.quasalix.core.utils;

import java.lang.reflect.Type;

public abstract class ResultCallBack<T>  {


    private Type mtype;

    public ResultCallBack() {
        mtype = ReflectUtil.getSuperclassTypeParameter(getClass());
    }

    public Type getSuperclassTypeParameter(){
        return mtype;
    }

    public abstract void call(String message, T result);
}
