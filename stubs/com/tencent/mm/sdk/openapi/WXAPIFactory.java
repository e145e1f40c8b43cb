/*
 * Stand-in for the WeChat open SDK (the WeChat app can't be had here): only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** The extras in which the WeChat app's part hands a response back: its type and errCode. */
    public static final String EXTRA_RESP_TYPE = "standin_wx_resp_type";
    public static final String EXTRA_RESP_ERRCODE = "standin_wx_resp_errcode";

    /** The app id last registered and the request last sent, where a try can read them. */
    public static String registeredAppId;
    public static BaseReq sentReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
                if (type == 0) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
