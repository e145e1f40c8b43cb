/*
 * Stand-in for the WeChat open SDK (the WeChat app can't be had here): only the members the app calls.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
