/*
 * Activity that WeChat opens to return a result to the app. onCreate creates and registers a
 * WeChat API client, then hands it the launching intent, which calls back onReq or onResp on this
 * activity. Only share (send-message) responses are acted on. Success, cancel and denial close the
 * screen and show a toast; other codes and types leave it open silently.
 */
package com.talvolor.photosticker.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.talvolor.photosticker.R;
import com.talvolor.photosticker.base.BaseActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//WeChat 用户操作返回
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI api;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        context=this;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信 要执行
        api.registerApp("YOUR_WECHAT_APP_ID");
        // This must run after the client is created and registered, since it reads WeChat's result
        // from the intent and routes it to onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // Request types other than a message sent to WeChat fall to default and are ignored.
        switch (resp.getType()){
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享结果
                switch (resp.errCode){
                    //成功
                    case 0:
                        // finish only schedules closing, so the toast shown after it still
                        // appears.
                        finish();
                        Toast.makeText(WXEntryActivity.this,"分享成功！",Toast.LENGTH_SHORT).show();
                        break;
                    //错误
                    case -1:
                        break;
                    //取消
                    case -2:
                        finish();
                        Toast.makeText(WXEntryActivity.this,"分享已取消！",Toast.LENGTH_SHORT).show();
                        break;
                    // Codes -1 and -3 only break, leaving the activity open with no message.
                    case -3:
                        break;
                    //拒绝
                    case -4:
                        finish();
                        Toast.makeText(WXEntryActivity.this,"分享被拒绝！",Toast.LENGTH_SHORT).show();
                        break;
                    default:break;
                }
                break;
            default:break;
        }
    }
}
