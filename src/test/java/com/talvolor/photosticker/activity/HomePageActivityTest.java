/*
 * Checks HomePageActivity under Robolectric: the counts, update time, circular avatar and
 * joined/not-joined ring built from synced data; the failure toasts; the More bubble that dims the
 * window; and WeChat sharing, whose request is caught in WXAPIFactory.sentReq. It also pins how
 * TimeUtils parses the server's time format. The tests idle until an asynchronous load has filled
 * a view before they read it.
 */
package com.talvolor.photosticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvolor.photosticker.AppTest;
import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.model.Contacts;
import com.talvolor.photosticker.util.EncodeUtils;
import com.talvolor.photosticker.util.EncryptUtils;
import com.talvolor.photosticker.util.TimeUtils;
import com.talvolor.photosticker.view.CircleScaleView;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AvatarApiServer;

public class HomePageActivityTest extends AppTest {

    /**
     * Builds a contact the way the app uploads it: the mobile is sent only as its MD5 string, and
     * the name is C plus the record id.
     */
    private static Contacts contact(int recordId, String mobile) {
        Contacts contacts = new Contacts();
        contacts.setRecordId(recordId);
        contacts.setName("C" + recordId);
        contacts.setMobile(new String[]{EncryptUtils.encryptMD5ToString(mobile)});
        return contacts;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void homeShowsMyInfo() throws Throwable {
        String token = memberWithAvatar("13900000101");
        memberWithAvatar("13900000102");
        // One mobile belongs to the member made just above and the other to nobody. The array is
        // Gson JSON, Base64-encoded into Data, and Mode MD5 matches the hashed mobiles.
        String data = new String(EncodeUtils.base64Encode(new Gson().toJson(new Contacts[]{
                contact(1, "13900000102"), contact(2, "13700000100")})));
        post("Member/SyncAvatars", "Token", token, "Data", data, "Mode", "MD5");
        PhotostickerApplication.userInfo.setToken(token);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TextView joined = home.findViewById(R.id.home_joinContacts);
        // The counts arrive asynchronously, so the test waits for the joined count before reading
        // the others.
        idleUntil(() -> joined.getText().toString().equals("1人"));
        assertEquals("1人", ((TextView) home.findViewById(R.id.home_notJoinContacts)).getText().toString());
        assertEquals("1人", ((TextView) home.findViewById(R.id.home_lastUpdateNum)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.home_lastUpdateTime)).getText().toString()
                .matches("最近更新时间：\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ImageView avatar = home.findViewById(R.id.home_avatar);
        // The wait requires a 200-pixel-high bitmap, so an earlier drawable of another size does
        // not end it.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 200);
        Bitmap circle = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The corner (0,0) lies outside the circle and must be fully transparent, while the centre
        // (100,100) must be strongly red.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertTrue(Color.red(circle.getPixel(100, 100)) > 200);
        // The ring: joined (blue) from the top clockwise, not joined (orange) for the other half.
        CircleScaleView ring = home.findViewById(R.id.home_circleScaleView);
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(drawn));
        // The probe points sit one twelfth of the width in from each side at mid-height. For a
        // 240-pixel-wide ring, stroke is 20, so the points are x=220 (expected joined blue) and
        // x=20 (expected not-joined orange), since each count is half.
        int stroke = ring.getWidth() / 12;
        assertEquals(Color.parseColor("#66ade3"), drawn.getPixel(ring.getWidth() - stroke, ring.getHeight() / 2));
        assertEquals(Color.parseColor("#f5a623"), drawn.getPixel(stroke, ring.getHeight() / 2));
    }

    @Test
    public void loadInfoFailureShowsTheMessage() throws Exception {
        // An unknown token gives the expired-login message. In both cases the loading dialog must
        // be closed again.
        PhotostickerApplication.userInfo.setToken("unknown");
        Robolectric.buildActivity(HomePageActivity.class).setup();
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With LoadInfo marked unavailable, a fresh activity shows the network-failure toast
        // instead.
        AvatarApiServer.unavailable.add("LoadInfo");
        Robolectric.buildActivity(HomePageActivity.class).setup();
        idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreBubbleDimsTheWindowUntilDismissed() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.home_more).performClick();
        assertTrue(latestPopup().isShowing());
        // Opening the bubble sets the window alpha to 0.5 and dismissing it restores 1, both
        // checked with zero tolerance.
        assertEquals(0.5f, home.getWindow().getAttributes().alpha, 0f);
        latestPopup().dismiss();
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void shareToWeChat() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.home_more).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_share).performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        // Buttons and expected scenes are paired by index: moments goes to the timeline scene and
        // friend to the session scene.
        int[] buttons = {R.id.pop_moments, R.id.pop_friend};
        int[] scenes = {SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession};
        for (int i = 0; i < 2; i++) {
            // sentReq is cleared each round, so the wait below is met only by this click's
            // request, not the previous one.
            WXAPIFactory.sentReq = null;
            share.getContentView().findViewById(buttons[i]).performClick();
            idleUntil(() -> WXAPIFactory.sentReq != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReq;
            assertEquals(scenes[i], req.scene);
            assertEquals(HomePageActivity.SHARE_TITLE, req.message.title);
            assertEquals(HomePageActivity.SHARE_SUMMARY, req.message.description);
            assertEquals(HomePageActivity.SHARE_URL, req.message.mediaObject.webpageUrl);
            // The thumbnail travels as encoded bytes, and decoding them checks that it is a 200 by
            // 200 image.
            Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
            assertEquals(200, thumb.getWidth());
            assertEquals(200, thumb.getHeight());
            // Each send must also close the share popup.
            assertFalse(share.isShowing());
        }
        // Cancel is clicked through the earlier share reference, so this step relies on the
        // activity reusing one share popup when it is reopened.
        home.findViewById(R.id.home_more).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_share).performClick();
        share.getContentView().findViewById(R.id.pop_cancel).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void timeUtilsReadsTheServersTime() {
        // Only the space-separated form parses. The same stamp with a T separator gives null, and
        // MM-dd HH:mm drops the year, seconds and millis.
        assertEquals("09-11 08:56", TimeUtils.date2String(TimeUtils.string2Date("2017-09-11 08:56:47.838Z"), "MM-dd HH:mm"));
        assertNull(TimeUtils.string2Date("2017-09-11T08:56:47.838Z"));
    }
}
