/*
 * Stand-in for the WeChat open SDK (the WeChat app can't be had here): only the members the app calls.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
