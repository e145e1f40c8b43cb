package com.talvolor.photosticker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.talvolor.photosticker.util.UrlConstantUtil;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AvatarApiServer;
import standin.ContactsProvider;
import standin.MediaProvider;

/**
 * What the tests share: the stand-ins running, waiting for the app's answers, and members made
 * through the server's own API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStandIns() throws Exception {
        AvatarApiServer.start();
        AvatarApiServer.unavailable.clear();
        Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The code the server "sent" to the mobile, read from its log. */
    public static String smsCode(String mobile) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AvatarApiServer.TAG)) {
            if (item.msg.startsWith("SMS to " + mobile + ": ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    /** Posts to the API as the app does and answers the JSON; a File value goes as multipart. */
    public static String post(String call, Object... keysAndValues) throws Throwable {
        RequestParams params = new RequestParams(UrlConstantUtil.BASEURL + call);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.addBodyParameter((String) keysAndValues[i], keysAndValues[i + 1]);
            params.setMultipart(params.isMultipart() || keysAndValues[i + 1] instanceof File);
        }
        return x.http().postSync(params, String.class);
    }

    /** Logs the mobile in through the server and answers the member's token. */
    public static String member(String mobile) throws Throwable {
        post("Member/SendSmsCode", "Mobile", mobile, "DeviceId", "test-device");
        String json = post("Member/VerifySms", "Mobile", mobile, "Code", smsCode(mobile), "DeviceId", "test-device");
        ShadowLog.clear();
        return json.replaceAll(".*\"Token\":\"([^\"]+)\".*", "$1");
    }

    public static String memberWithAvatar(String mobile) throws Throwable {
        String token = member(mobile);
        post("Member/UpdateProfile", "Token", token, "Avatar", photo(new File(PhotostickerApplication.FILE_THATIME, mobile + ".jpg"), Color.RED));
        return token;
    }

    /** A 300x200 JPEG of one colour, as a camera or the gallery would give. */
    public static File photo(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Runs the crop the activity started in uCrop's own activity, 1:1 as asked, and hands its
     * result back to the activity.
     */
    public static void crop(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        idleUntil(() -> ((UCropView) crop.findViewById(com.yalantis.ucrop.R.id.ucrop)).getCropImageView().getDrawable() != null);
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        idleUntil(crop::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
