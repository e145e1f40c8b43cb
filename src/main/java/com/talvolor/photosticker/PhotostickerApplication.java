package com.talvolor.photosticker;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import com.talvolor.photosticker.model.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.x;

import java.io.File;

/**
 * Holds what every screen shares: the preferences, the signed-in user, the WeChat API and the
 * folder where avatar photos are written.
 */
public class PhotostickerApplication extends Application {

    public static SharedPreferences SHARED;
    public static UserInfo userInfo = new UserInfo();
    public static IWXAPI wxApi;
    /**
     * On external storage, so that the camera app can write the photo there.
     */
    public static File FILE_THATIME;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SHARED = getSharedPreferences("photosticker", MODE_PRIVATE);
        userInfo.setToken(SHARED.getString("token", null));
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        FILE_THATIME = new File(Environment.getExternalStorageDirectory(), "photosticker");
        FILE_THATIME.mkdirs();
    }
}
