package com.talvolor.photosticker.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.talvolor.photosticker.PhotostickerApplication;

import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneUtil {

    /**
     * The system's ANDROID_ID, which needs no permission. A device without one gets a random id,
     * kept in the preferences so that it stays the same.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PhotostickerApplication.SHARED.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                PhotostickerApplication.SHARED.edit().putString("deviceId", id).commit();
            }
        }
        return id;
    }
}
