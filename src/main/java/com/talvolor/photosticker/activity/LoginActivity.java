/*
 * Runs a two-step SMS login: the user asks for a code for a mobile number, then submits that code
 * to be verified. A verify that succeeds is chained into updateDeviceToken, which saves the push
 * device token and then opens either the avatar-creation screen or the home page, depending on
 * whether the account already has an avatar. All three requests share one loading dialog and read
 * the two input fields directly. sendSmsCode stands alone, but updateDeviceToken runs only from a
 * successful verifySms, which supplies its token, device token and avatar.
 */
package com.talvolor.photosticker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.base.BaseActivity;
import com.talvolor.photosticker.model.Report;
import com.talvolor.photosticker.model.SendSmsCode;
import com.talvolor.photosticker.model.VerifySms;
import com.talvolor.photosticker.util.CheckUtils;
import com.talvolor.photosticker.util.CountDownTimerUtils;
import com.talvolor.photosticker.util.PhoneUtil;
import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText login_mobile;//手机
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Holds this activity once onCreate has run; toasts, the dialog and the intents all use it.
     */
    private Context context;
    private TextView login_sendCode;//发送验证码按钮
    private EditText login_code;//验证码输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be assigned before initView, because the loading dialog is built from this context
        // there.
        context = this;
        initView();

    }

    private void initView() {
        Button login = (Button) findViewById(R.id.login);
        // findViewById returns null when the layout lacks the id; the listener is then left
        // unattached instead of throwing.
        if (login != null) {
            login.setOnClickListener(this);
        }
        login_mobile = (EditText) findViewById(R.id.login_mobile);
        login_code = (EditText) findViewById(R.id.login_code);
        login_sendCode = (TextView) findViewById(R.id.login_sendCode);
        if (login_sendCode != null) {
            login_sendCode.setOnClickListener(this);
        }
        // One dialog is shared by all three requests; each answer dismisses it, except a verify
        // that succeeds, which leaves it to the device token update.
        // Touches outside the dialog do not close it while a request runs.
        shapeLoadingDialog = new ShapeLoadingDialog(context);
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed once for both buttons, so surrounding spaces never reach the phone
        // check or the request body.
        String mobile = login_mobile.getText().toString().trim();
        switch (v.getId()) {
            case R.id.login:
                String code = login_code.getText().toString().trim();
                // The phone format is checked before the code, so a bad number with an empty code
                // shows only the format message.
                if (CheckUtils.checkPhoneNumber(mobile)) {
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        verifySms();
                    }
                } else {
                    Toast.makeText(context, "手机格式不正确！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_sendCode:
                // The send-code button gives an empty number its own prompt before the format
                // check runs.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(context, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CheckUtils.checkPhoneNumber(mobile)) {
                    sendSmsCode();
                } else {
                    Toast.makeText(context, "手机格式不正确！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //上传验证码
    private void verifySms() {
        // The dialog is shown before posting; the callbacks below are where it gets dismissed.
        shapeLoadingDialog.show();
        String url = "https://www.avatarcloud.example/cloudavatarapi/api/Member/VerifySms";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("Token", "");//为空
        params.addBodyParameter("Code", login_code.getText().toString().trim());//验证码
        params.addBodyParameter("InviteCode", "");
        // DeviceId and Mode "0" are sent the same way as in sendSmsCode.
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Mobile", login_mobile.getText().toString().trim());
        params.addBodyParameter("Mode", String.valueOf(0));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Gson maps the reply onto VerifySms by field name, so the model's capitalised
                // fields must match the server's keys.
                VerifySms verifySms = gson.fromJson(result, VerifySms.class);
                // A successful verify does not finish the login. The token, avatar and device
                // token go to updateDeviceToken, which decides where to go next.
                if (verifySms.isSuccess()) {
                    String token = verifySms.getToken();
                    String avatar = verifySms.getAvatar();
                    String deviceToken = verifySms.getDeviceToken();
                    updateDeviceToken(token, deviceToken, avatar);
                } else {
                    Toast.makeText(context, verifySms.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    shapeLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport or HTTP failure lands here with one generic message, whatever the
                // cause.
                Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //发送验证码
    private void sendSmsCode() {
        shapeLoadingDialog.show();
        String url = "https://www.avatarcloud.example/cloudavatarapi/api/Member/SendSmsCode";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("DeviceId", PhoneUtil.getDeviceId(context));
        params.addBodyParameter("Mobile", login_mobile.getText().toString().trim());
        params.addBodyParameter("Mode", String.valueOf(0));
        // Only this request sends its parameters as a JSON body; verifySms and updateDeviceToken
        // post without this setting.
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                SendSmsCode sendSmsCode = gson.fromJson(result, SendSmsCode.class);
                if (sendSmsCode.isSuccess()) {//发送成功
                    //计时器
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(login_sendCode, 60000, 1000);
                    countDownTimerUtils.start();
                } else {
                    Toast.makeText(context, sendSmsCode.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Dismissed after either branch, so a failed send also clears the dialog.
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //设置推送通道ID
    private void updateDeviceToken(final String token, final String deviceToken, final String avatar) {
        // Shown again because this request follows verifySms, which left the dialog open.
        shapeLoadingDialog.show();
        String url = "https://www.avatarcloud.example/cloudavatarapi/api/Device/UpdateDeviceToken";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("Token", token);
        params.addBodyParameter("DeviceToken", deviceToken);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Report report = gson.fromJson(result, Report.class);
                if (report.isSuccess()) {
                    // The device token is saved only after the server accepts it; commit writes
                    // the preference synchronously.
                    PhotostickerApplication.SHARED.edit().putString("deviceToken", deviceToken).commit();
                    // Without an avatar the token travels only as an intent extra. With one, it is
                    // stored both in preferences and in the shared user info before the home page
                    // opens.
                    if (TextUtils.isEmpty(avatar)) {//没有头像跳转至创建头像页面
                        // finish is called before startActivity, so the login screen does not stay
                        // on the back stack behind the next screen.
                        finish();
                        Intent intent = new Intent(context, CreateAvatorActivity.class);
                        intent.putExtra("token", token);
                        startActivity(intent);
                    } else {//有头像跳转HomePage页面
                        PhotostickerApplication.SHARED.edit().putString("token", token).commit();
                        PhotostickerApplication.userInfo.setToken(token);
                        finish();
                        startActivity(new Intent(context, HomePageActivity.class));
                    }
                } else {
                    Toast.makeText(context, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reached on both success and failure; after navigation this dismisses the dialog
                // of the finishing activity.
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking for the analytics library, paired with the matching call in onPause.
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
