/*
 * Stand-in for the JPush SDK (its push service can't be had here): only the members the app calls.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /** The alias last set, where a try can read it. */
    public static String alias;

    /** Keeps the alias and answers success (0) through the callback. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        callback.gotResult(0, alias, tags);
    }
}
