/*
 * Drives the avatar screens under Robolectric: a new member picks and crops a gallery photo on
 * CreateAvatorActivity, and an existing member takes a camera photo from HomePageActivity's avatar
 * chooser. pickAndCrop feeds a generated photo back as the pick result and then runs the crop
 * step. avatarOf reads the avatar URL back through LoadInfo, so a test can compare it before and
 * after an upload. The failure cases add a call name to AvatarApiServer.unavailable and then wait
 * for the toast that follows.
 */
package com.talvolor.photosticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.talvolor.photosticker.AppTest;
import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AvatarApiServer;

public class AvatarTest extends AppTest {

    /**
     * Pulls the Avatar field out of the raw LoadInfo JSON with a regex instead of parsing it. If
     * the field is absent, replaceAll matches nothing and returns the whole response unchanged.
     */
    private static String avatarOf(String token) throws Throwable {
        return post("Member/LoadInfo", "Token", token).replaceAll(".*\"Avatar\":\"([^\"]*)\".*", "$1");
    }

    /** Picks a photo from the "gallery" and crops it; answers the crop's file. */
    private static File pickAndCrop(Activity activity) throws Exception {
        activity.findViewById(R.id.pick).performClick();
        // The pick button must have started a gallery pick for result. The get call consumes that
        // intent, so an unread earlier one would be taken here instead.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = photo(new File(PhotostickerApplication.FILE_THATIME, "picked.jpg"), Color.GREEN);
        // Returning the picked file's Uri as the result is what makes the activity start the crop
        // step. Its output Uri is then read with peek, which leaves that intent queued, unlike the
        // get call above.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The cropped file is only located here. crop(activity) is what runs the crop, and the
        // caller reads the file afterwards.
        File cropped = new File(shadowOf(activity).peekNextStartedActivityForResult().intent
                .<Uri>getParcelableExtra("com.yalantis.ucrop.OutputUri").getPath());
        crop(activity);
        return cropped;
    }

    @Test
    public void createAvatarAfterTheFirstLogin() throws Throwable {
        String token = member("13600000201");
        // The token goes in as the token extra, the same extra the login screen passes to a new
        // member.
        CreateAvatorActivity create = Robolectric.buildActivity(CreateAvatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateAvatorActivity.class).putExtra("token", token)).setup().get();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, so the equality below proves the
        // crop is square without loading any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pickAndCrop(create).getPath(), bounds);
        assertEquals(bounds.outWidth, bounds.outHeight);
        // The screen finishes asynchronously after the upload, so the test idles until then before
        // checking the next screen and the saved token.
        idleUntil(create::isFinishing);
        assertEquals(HomePageActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, PhotostickerApplication.SHARED.getString("token", null));
        assertEquals(token, PhotostickerApplication.userInfo.getToken());
        assertTrue(avatarOf(token).startsWith("https://www.app.example/cloudavatarapi/avatar/"));
    }

    @Test
    public void uploadWithAnUnknownTokenShowsTheServersMessage() throws Exception {
        CreateAvatorActivity create = Robolectric.buildActivity(CreateAvatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateAvatorActivity.class).putExtra("token", "unknown")).setup().get();
        // With an unknown token the server rejects the upload, and the screen must show the
        // server's message and stay open.
        pickAndCrop(create);
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // Marking UpdateProfile unavailable turns the second attempt into a request failure, which
        // shows the generic network-failure toast instead.
        AvatarApiServer.unavailable.add("UpdateProfile");
        pickAndCrop(create);
        idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
    }

    @Test
    public void changeAvatarFromHome() throws Throwable {
        String token = memberWithAvatar("13600000202");
        String before = avatarOf(token);
        // The home screen is started without extras, so the token is put on the shared userInfo
        // before the activity is built.
        PhotostickerApplication.userInfo.setToken(token);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.home_avatar).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.camera).performClick();
        // Choosing the camera must close the chooser before the capture intent goes out.
        assertFalse(chooser.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is simulated by writing a blue image to the EXTRA_OUTPUT path the activity
        // asked for. The result is then returned as RESULT_OK with no data, because the image is
        // already at that path.
        photo(new File(camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), Color.BLUE);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(home);
        idleUntil(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(before, avatarOf(token));
        ImageView avatar = home.findViewById(R.id.home_avatar);
        // The new avatar counts as shown once its bitmap's centre pixel has a blue value over 200
        // of 255, matching the Color.BLUE photo.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(50, 50)) > 200);

        // Reusing the same capture intent repeats the flow without reopening the chooser. With
        // UpdateProfile failing, the loading dialog must still end up hidden.
        AvatarApiServer.unavailable.add("UpdateProfile");
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(home);
        idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
