/*
 * Stand-in for the WeChat open SDK (the WeChat app can't be had here): only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
