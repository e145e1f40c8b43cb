/*
 * Checks the jobs handed to WeChat, JPush and Lotuseed. Each test builds the activity or sends the
 * broadcast that triggers the job, then reads what the outside service recorded: the toast shown
 * for a share reply, the app id registered, the push alias set from the stored device token, or
 * the analytics calls logged under Lotuseed.TAG.
 */
package com.talvolor.photosticker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talvolor.photosticker.activity.HomePageActivity;
import com.talvolor.photosticker.activity.LoginActivity;
import com.talvolor.photosticker.wxapi.WXEntryActivity;
import com.lotuseed.android.Lotuseed;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The jobs that run through WeChat, JPush and Lotuseed. */
public class OutsideServicesTest extends AppTest {

    @Test
    public void weChatShareAnswers() {
        // Indexed by -errCode: 0 success, -2 cancelled, -4 denied; -1 and -3 expect no toast.
        String[] toasts = {"分享成功！", null, "分享已取消！", null, "分享被拒绝！"};
        // Runs errCode 0, -1, -2, -3, -4 in turn, one new WXEntryActivity each.
        for (int errCode = 0; errCode >= -4; errCode--) {
            // Clears the toast of the previous code so an unanswered code reads null.
            ShadowToast.reset();
            Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                    .putExtra(WXAPIFactory.EXTRA_RESP_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                    .putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, errCode);
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            assertEquals(toasts[-errCode], ShadowToast.getTextOfLatestToast());
            // The entry activity is expected to finish exactly for the codes that toast, and stay
            // open for the others.
            assertEquals(toasts[-errCode] != null, entry.isFinishing());
        }
    }

    @Test
    public void weChatRegisterBroadcastRegistersTheApp() {
        // Cleared first so the assertion can only pass if the broadcast registered the app again.
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcasts are delivered on the main looper, so it is run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // The same id the application registers in onCreate.
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
    }

    @Test
    public void homeSetsThePushAlias() {
        // Home reads the stored deviceToken and passes it to JPush as the alias.
        PhotostickerApplication.SHARED.edit().putString("deviceToken", "channel-1").commit();
        JPushInterface.alias = null;
        Robolectric.buildActivity(HomePageActivity.class).setup();
        assertEquals("channel-1", JPushInterface.alias);
    }

    @Test
    public void analyticsHearsResumeAndPause() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.pause();
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        home.pause();
        // The log order shows each activity reporting resume before pause, and Login's pause
        // before Home's resume.
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Lotuseed.TAG)) {
            seen.add(item.msg);
        }
        assertEquals(List.of("onResume LoginActivity", "onPause LoginActivity",
                "onResume HomePageActivity", "onPause HomePageActivity"), seen);
    }
}
