/*
 * Stores and reads values in named SharedPreferences files through one process-wide instance.
 * setValue picks the typed putter from the value's runtime class and falls back to a Gson JSON
 * string for anything else. getValue mirrors that choice from the requested type, so a key must be
 * read back with the type it was written with. Both paths synchronize on the shared lock.
 */
package com.quasalix.driver.manager

import android.content.Context

import com.google.gson.Gson
import com.quasalix.driver.HsbApplication

/**
 * 数据存储类
 */
class ManagerDataStore private constructor() {

    companion object {
        private var mInstance: ManagerDataStore? = null
        fun getInstance() = instance

        val instance: ManagerDataStore
            @JvmName("instance") get() {
                if (mInstance == null)
                    mInstance = ManagerDataStore()
                return mInstance!!
            }
    }

    /**
     * This is public because the public inline getValue is copied into callers, and such a
     * function may only use public members.
     */
    val lock = Any()

    fun setValue(fileName: String, key: String, value: Any) {
        synchronized(lock) {
            val preferences = HsbApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // For example, 5 goes to putInt, 5L to putLong, and a List goes through Gson as a JSON
            // array string.
            if (value is Int) {
                editor.putInt(key, value)
            } else if (value is Float) {
                editor.putFloat(key, value)
            } else if (value is String) {
                editor.putString(key, value)
            } else if (value is Boolean) {
                editor.putBoolean(key, value)
            } else if (value is Long) {
                editor.putLong(key, value)
            } else {
                val gson = Gson()
                val str = gson.toJson(value)
                editor.putString(key, str)
            }
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit()
        }
    }

    /**
     * reified lets T::class.java be checked at runtime. For the basic types, a missing key yields
     * 0, 0f, an empty string, false or 0L.
     */
    inline fun <reified T> getValue(fileName: String, key: String): T {
        synchronized(lock) {
            val preferences = HsbApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE)
            when (T::class.java) {
                // Both class forms are listed because T::class.java can yield either
                // java.lang.Integer or int.
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> return preferences.getInt(key, 0) as T
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> return preferences.getFloat(key, 0f) as T
                String::class.java -> return preferences.getString(key, "") as T
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> return preferences.getBoolean(key, false) as T
                // Reading a key stored as Int with T set to Long makes SharedPreferences throw
                // ClassCastException.
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> return preferences.getLong(key, 0) as T
                else -> {
                    // Other types come back from the JSON string written by setValue's Gson
                    // branch.
                    val str = preferences.getString(key, "")
                    val gson = Gson()
                    return gson.fromJson(str, T::class.java)
                }
            }
        }
    }

}
