/*
 * Lets a member without an avatar take or pick a photo, crop it square and upload it, then
 * finishes the login. onClick starts the camera, which writes into avatarFile, or the gallery;
 * onActivityResult hands either image to uCrop, whose output overwrites avatarFile and comes back
 * as PHOTO_CUT; that result calls upload. upload posts the file and the token from the intent to
 * Member/UpdateProfile. Only a successful reply stores the token in the preferences and in
 * PhotostickerApplication.userInfo and opens HomePageActivity.
 */
package com.talvolor.photosticker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.base.BaseActivity;
import com.talvolor.photosticker.model.Report;
import com.talvolor.photosticker.util.CameraUtil;
import com.talvolor.photosticker.util.UrlConstantUtil;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 创建头像：after the first login of a member without an avatar. The photo is taken or picked,
 * cropped 1:1 and uploaded with the "token" extra; then the login is stored as LoginActivity does
 * for a member with an avatar, and Home opens.
 */
public class CreateAvatorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes tell onActivityResult which step has just answered.
     */
    private static final int PHOTO_CAMERA = 1;
    private static final int PHOTO_PICK = 2;
    private static final int PHOTO_CUT = 3;

    /**
     * The name is fixed once per activity instance, so the camera's photo, the crop's output and
     * the upload all use this one file.
     */
    private final File avatarFile = new File(PhotostickerApplication.FILE_THATIME, "avatar" + CameraUtil.getPhotoFileName());
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_avator);
        // The token is only held here; it is persisted only after the upload succeeds.
        token = getIntent().getStringExtra("token");
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.pick).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera) {
            CameraUtil.startCamera(this, avatarFile, PHOTO_CAMERA);
        } else {
            CameraUtil.startPick(this, PHOTO_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop ends the flow here, so nothing is uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PHOTO_CUT) {
            upload();
        } else {
            // Only the gallery returns its image as the result's data; the camera wrote straight
            // to avatarFile, so its data is not read.
            Uri source = requestCode == PHOTO_PICK ? data.getData() : Uri.fromFile(avatarFile);
            // Source and destination may be the same file: the cropped square replaces the
            // camera's photo, which is what upload sends.
            UCrop.of(source, Uri.fromFile(avatarFile)).withAspectRatio(1, 1).start(this, PHOTO_CUT);
        }
    }

    private void upload() {
        RequestParams p = new RequestParams(UrlConstantUtil.BASEURL + "Member/UpdateProfile");
        p.addBodyParameter("Avatar", avatarFile);
        p.addBodyParameter("Token", token);
        // Multipart is needed so that Avatar goes as a file part next to the Token field.
        p.setMultipart(true);
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Report report = new Gson().fromJson(s, Report.class);
                if (report.isSuccess()) {
                    // commit writes synchronously, so the token is stored before Home starts.
                    PhotostickerApplication.SHARED.edit().putString("token", token).commit();
                    PhotostickerApplication.userInfo.setToken(token);
                    // Finishing first keeps this screen out of the back stack behind Home.
                    finish();
                    startActivity(new Intent(CreateAvatorActivity.this, HomePageActivity.class));
                } else {
                    Toast.makeText(CreateAvatorActivity.this, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(CreateAvatorActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
