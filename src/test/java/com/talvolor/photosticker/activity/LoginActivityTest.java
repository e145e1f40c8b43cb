/*
 * Tests the login screen that the launcher intent opens: asking for an SMS code, the resend
 * countdown, the input checks, and where a successful login leads. sendCode types the mobile, taps
 * send and polls smsCode until the server has a code; logIn types that code, taps login and, once
 * the screen finishes, returns the screen started next. A new member goes to CreateAvatorActivity
 * with the token as an extra and no saved token, while a member with an avatar goes home with the
 * token saved. Failing calls are named in AvatarApiServer.unavailable.
 */
package com.talvolor.photosticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talvolor.photosticker.AppTest;
import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.util.CheckUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.AvatarApiServer;

public class LoginActivityTest extends AppTest {

    /**
     * Builds the activity from the package's launch intent, so every test also checks that the
     * launcher entry is LoginActivity.
     */
    private LoginActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void type(LoginActivity login, String mobile, String code) {
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_code)).setText(code);
    }

    /** Asks for a code for the mobile and answers it once the server has "sent" it. */
    private static String sendCode(LoginActivity login, String mobile) throws Exception {
        type(login, mobile, "");
        login.findViewById(R.id.login_sendCode).performClick();
        // The code appears asynchronously, so the helper polls smsCode. The code field is emptied
        // before sending.
        idleUntil(() -> smsCode(mobile) != null);
        return smsCode(mobile);
    }

    private static Intent logIn(LoginActivity login, String mobile) throws Exception {
        type(login, mobile, sendCode(login, mobile));
        login.findViewById(R.id.login).performClick();
        // getNextStartedActivity returns the screen the login went to, or null if none was
        // started.
        idleUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void launcherShowsTheLoginViews() {
        LoginActivity login = start();
        assertTrue(login.findViewById(R.id.login_mobile).isShown());
        assertTrue(login.findViewById(R.id.login_code).isShown());
        assertTrue(login.findViewById(R.id.login_sendCode).isShown());
        assertTrue(login.findViewById(R.id.login).isShown());
    }

    @Test
    public void sendCodeMakesACodeAndCountsDown() throws Exception {
        LoginActivity login = start();
        TextView button = login.findViewById(R.id.login_sendCode);
        // The code is six digits. After sending, the button is disabled and shows a seconds
        // countdown.
        assertTrue(sendCode(login, "13812345678").matches("\\d{6}"));
        idleUntil(() -> !button.isEnabled());
        assertTrue(button.getText().toString().matches("\\d+秒后重发"));
        // Advancing the main looper by 61 seconds runs the countdown out, after which the button
        // is enabled again and shows the re-request text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());
        assertEquals("重新获取验证码", button.getText().toString());
    }

    @Test
    public void newMemberGoesOnToCreateAvatar() throws Exception {
        Intent next = logIn(start(), "13812340001");
        assertEquals(CreateAvatorActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("token"));
        // The device token is saved even for a new member, but the login token is not.
        assertNotNull(PhotostickerApplication.SHARED.getString("deviceToken", null));
        assertNull(PhotostickerApplication.SHARED.getString("token", null));
    }

    @Test
    public void memberWithAvatarGoesHome() throws Throwable {
        memberWithAvatar("13812340002");
        Intent next = logIn(start(), "13812340002");
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        String token = PhotostickerApplication.SHARED.getString("token", null);
        assertNotNull(token);
        assertEquals(token, PhotostickerApplication.userInfo.getToken());
        assertNotNull(PhotostickerApplication.SHARED.getString("deviceToken", null));
    }

    @Test
    public void wrongInputShowsItsMessageAndStays() throws Exception {
        LoginActivity login = start();
        // These checks happen locally and show their toast at once, so the asserts need no idling:
        // empty mobile, bad format on send, bad format on login, then an empty code.
        type(login, "", "");
        login.findViewById(R.id.login_sendCode).performClick();
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(login, "12345", "");
        login.findViewById(R.id.login_sendCode).performClick();
        assertEquals("手机格式不正确！", ShadowToast.getTextOfLatestToast());
        type(login, "12345", "123456");
        login.findViewById(R.id.login).performClick();
        assertEquals("手机格式不正确！", ShadowToast.getTextOfLatestToast());
        type(login, "13812340003", "");
        login.findViewById(R.id.login).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        String code = sendCode(login, "13812340003");
        // Picks a code that surely differs from the real one, so the server rejects it rather than
        // a local check. The screen must stay open.
        type(login, "13812340003", code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void failedRequestsCloseTheDialogAndSaySo() throws Exception {
        LoginActivity login = start();
        // With SendSmsCode unavailable, the network-failure toast shows and the loading dialog
        // closes.
        AvatarApiServer.unavailable.add("SendSmsCode");
        type(login, "13812340004", "");
        login.findViewById(R.id.login_sendCode).performClick();
        idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AvatarApiServer.unavailable.clear();
        String code = sendCode(login, "13812340004");
        // Each of the two login calls is made to fail in turn, with a valid code. Either failure
        // must close the dialog and keep the screen open.
        for (String call : new String[]{"VerifySms", "UpdateDeviceToken"}) {
            AvatarApiServer.unavailable.clear();
            AvatarApiServer.unavailable.add(call);
            // The toast is reset so the wait cannot be met by the previous round's identical
            // message.
            ShadowToast.reset();
            type(login, "13812340004", code);
            login.findViewById(R.id.login).performClick();
            idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void phoneNumberCheck() {
        // Accepted: 11 digits starting with 13, or the same digits prefixed with 86. Refused: a 12
        // start, 10 or 12 digits, a plus sign, or an 85 prefix.
        assertTrue(CheckUtils.checkPhoneNumber("13812345678"));
        assertTrue(CheckUtils.checkPhoneNumber("8613812345678"));
        assertFalse(CheckUtils.checkPhoneNumber("12812345678"));
        assertFalse(CheckUtils.checkPhoneNumber("1381234567"));
        assertFalse(CheckUtils.checkPhoneNumber("138123456789"));
        assertFalse(CheckUtils.checkPhoneNumber("+8613812345678"));
        assertFalse(CheckUtils.checkPhoneNumber("8513812345678"));
    }
}
