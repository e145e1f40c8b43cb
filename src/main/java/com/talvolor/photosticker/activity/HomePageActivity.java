/*
 * Shows the signed-in member's contact statistics and lets them sync contact avatars, change their
 * own avatar and share the app on WeChat. onCreate builds the dialogs and popups, requests a push
 * alias, then initData fetches counts from the server and setData draws them. The sync button runs
 * getPhoneContacts, which passes hashed numbers to syncAvatars; syncAvatarsData then downloads
 * each returned avatar, writes it into the system contacts, and counts completions in syncNum
 * until the last one refreshes the page. Changing the avatar goes from the choice dialog through
 * onActivityResult and a square crop into avatarFile, which updateProfile uploads.
 */
package com.talvolor.photosticker.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.base.BaseActivity;
import com.talvolor.photosticker.model.Contacts;
import com.talvolor.photosticker.model.LoadInfo;
import com.talvolor.photosticker.model.Report;
import com.talvolor.photosticker.model.SyncAvatars;
import com.talvolor.photosticker.util.CameraUtil;
import com.talvolor.photosticker.util.CheckUtils;
import com.talvolor.photosticker.util.CircleTransform;
import com.talvolor.photosticker.util.EncodeUtils;
import com.talvolor.photosticker.util.EncryptUtils;
import com.talvolor.photosticker.util.ImageUtils;
import com.talvolor.photosticker.util.TimeUtils;
import com.talvolor.photosticker.view.BubblePopupWindow;
import com.talvolor.photosticker.view.CircleScaleView;
import com.google.gson.Gson;
import com.lotuseed.android.Lotuseed;
import com.mingle.widget.ShapeLoadingDialog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页界面
 */
public class HomePageActivity extends BaseActivity implements PopupWindow.OnDismissListener, View.OnClickListener {
    /**
     * Holds this activity; the network callbacks, the AsyncTask and the static share helper use it
     * for toasts, the content resolver and intents.
     */
    private Context context;
    private BubblePopupWindow bubblePopupWindow;
    private PopupWindow popShare;
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView home_joinContacts, home_notJoinContacts, home_lastUpdateNum, home_lastUpdateTime;
    private ImageView home_avatar;
    /**
     * Counts finished avatar downloads, successful or failed, across all callbacks of one sync
     * run; it is reset to 0 when it reaches the number of contacts, so with 3 contacts the third
     * completion resets it.
     */
    private int syncNum = 0;
    /**
     * The path is fixed once per activity instance. The camera writes here, both crop paths write
     * here, and updateProfile uploads from here.
     */
    private File avatarFile = new File(PhotostickerApplication.FILE_THATIME, "avatar" + CameraUtil.getPhotoFileName());
    /**
     * Request codes that onActivityResult switches on; the three values must stay distinct.
     */
    private static final int PHOTO_CAMERA = 1;  //头像拍照
    private static final int PHOTO_PICK = 2;  //头像选取图片
    private static final int PHOTO_CUT = 3;  //头像裁剪

    /**
     * Title, text and link passed to shareWechat by both share buttons.
     */
    public static final String SHARE_TITLE = "我在用“云头像”管理通讯录，你也来吧";
    public static final String SHARE_SUMMARY = "我已经安装了云头像，非常好玩儿，小伙伴们的头像一下子全来啦！点https://itunes.apple.com/cn/app/yun-tou-xiang/id730295487?lmt=8 下载，你也试试吧！";
    public static final String SHARE_URL = "http://www.photosticker.example/cloudavatarm/appshare";
    /**
     * The only message code that mHandler acts on; its obj carries the alias string.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private CircleScaleView home_circleScaleView;
    /**
     * Bottom sheet offering camera, gallery or cancel, built in initDialog and opened by tapping
     * the avatar.
     */
    private Dialog dialogPhotoChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData shows the loading dialog created in
        // initDialog and setData writes into views found in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        //初始化的dialog
        initDialog();
        //初始化pop
        initPop();
        // 更多
        ImageView home_more = (ImageView) findViewById(R.id.home_more);
        if (home_more != null) {
            home_more.setOnClickListener(this);
        }
        // 已安装用户数
        home_joinContacts = (TextView) findViewById(R.id.home_joinContacts);
        // 未安装用户数
        home_notJoinContacts = (TextView) findViewById(R.id.home_notJoinContacts);
        // 最近同步数
        home_lastUpdateNum = (TextView) findViewById(R.id.home_lastUpdateNum);
        // 最近同步时间
        home_lastUpdateTime = (TextView) findViewById(R.id.home_lastUpdateTime);
        // 头像
        home_avatar = (ImageView) findViewById(R.id.home_avatar);
        // A tap opens dialogPhotoChoose through onClick.
        home_avatar.setOnClickListener(this);
        // 环形进度条
        home_circleScaleView = (CircleScaleView) findViewById(R.id.home_circleScaleView);
        // Fades the ring view in from transparent to opaque over 2000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(2000);
        home_circleScaleView.setAnimation(alphaAnimation);
        // 更新头像
        Button home_sync = (Button) findViewById(R.id.home_sync);
        // The sync button starts the read-contacts, upload and download chain in onClick.
        home_sync.setOnClickListener(this);
        //设置别名的方法
        setAlias();
    }

    //自定义dialog的初始化
    private void initDialog() {
        // 自定义的dialog
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        // The loading dialog cannot be closed by tapping outside, so it stays up until one of the
        // request callbacks dismisses it.
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        //自定义的选择照片dialog
        View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
        Button pick = (Button) view.findViewById(R.id.pick);
        Button camera = (Button) view.findViewById(R.id.camera);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // All three buttons share this activity's onClick, which tells them apart by view id.
        pick.setOnClickListener(this);
        camera.setOnClickListener(this);
        cancel.setOnClickListener(this);
        //展现出底部
        dialogPhotoChoose = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialogPhotoChoose.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialogPhotoChoose.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the screen height pushes the window down to the bottom of the display.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the modified attributes to the dialog's window.
        dialogPhotoChoose.onWindowAttributesChanged(wl);
        dialogPhotoChoose.setCanceledOnTouchOutside(true);
    }

    private void initPop() {
        // 弹框初始化
        bubblePopupWindow = new BubblePopupWindow(this);
        View bubbleView = LayoutInflater.from(HomePageActivity.this).inflate(R.layout.pop_more, null);
        //分享
        LinearLayout pop_share = (LinearLayout) bubbleView.findViewById(R.id.pop_share);
        pop_share.setOnClickListener(this);
        //历史
        LinearLayout pop_history = (LinearLayout) bubbleView.findViewById(R.id.pop_history);
        pop_history.setOnClickListener(this);
        bubblePopupWindow.setBubbleView(bubbleView);// 设置弹框的布局
        bubblePopupWindow.setOutsideTouchable(true);// 设置外部可触摸
        bubblePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹框的宽度
        bubblePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹框的高度
        // Both popups report dismissal to this activity, so onDismiss restores the window alpha
        // whichever one closes.
        bubblePopupWindow.setOnDismissListener(this);
        bubblePopupWindow.setAnimationStyle(R.style.pop_scale_style);

        popShare = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.pop_share, null);
        ImageView pop_moments = (ImageView) view.findViewById(R.id.pop_moments);
        ImageView pop_friend = (ImageView) view.findViewById(R.id.pop_friend);
        TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
        pop_moments.setOnClickListener(this);
        pop_friend.setOnClickListener(this);
        pop_cancel.setOnClickListener(this);
        // 设置弹框的布局
        popShare.setContentView(view);
        // 设置外部可触摸
        popShare.setOutsideTouchable(true);
        // Gives the share sheet a flat grey background.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#dcddde"));
        // 设置弹框的背景
        popShare.setBackgroundDrawable(dw);
        // 设置弹框的宽度
        popShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹框的高度
        popShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popShare.setAnimationStyle(R.style.popwin_anim_style);
        popShare.setOnDismissListener(this);
    }

    /**
     * 设置极光推送的别名
     */
    private void setAlias() {
        // Reads the stored device token, which may be null, and posts it as the alias instead of
        // calling the push API directly.
        Log.e("TAG", "setAlias");
        String deviceToken = PhotostickerApplication.SHARED.getString("deviceToken", null);
        Log.e("TAG", deviceToken == null ? "deviceToken missing" : "deviceToken loaded");
        // The token travels in msg.obj and is cast back to String in handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, deviceToken));
    }

    /**
     * Handles the push library's answer: code 0 only logs success, code 6002 posts the same alias
     * again after 60 * 1000 = 60000 ms, and any other code only logs.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.e("TAG", "Set tag and alias success");
                    break;
                case 6002:
                    Log.e("TAG", "Set tag and alias fail");
                    // 一分钟后重试
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
                default:
                    Log.e("TAG", "Set tag and alias fail");
                    break;
            }
        }
    };
    /**
     * Created during construction without a Looper argument, so it binds to the thread that builds
     * the activity and runs handleMessage there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Sets the alias with null tags and routes the result to mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i("TAG", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Requests the member summary and draws it through setData, or shows the server's error text.
     */
    private void initData() {
        shapeLoadingDialog.setLoadingText("加载中...");
        // The dialog is shown before the request and closed in onSuccess or onError. This method
        // also runs after a sync and after an avatar upload to refresh the counts.
        shapeLoadingDialog.show();
        // The request carries only the stored login token as a form field.
        RequestParams p = new RequestParams("https://www.photosticker.example/cloudavatarapi/api/Member/LoadInfo");
        p.addBodyParameter("Token", PhotostickerApplication.userInfo.getToken());
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Gson maps the JSON reply onto LoadInfo; whether or not isSuccess holds, the
                // dialog is dismissed afterwards.
                LoadInfo loadInfo = new Gson().fromJson(s, LoadInfo.class);
                if (loadInfo.isSuccess()) {
                    setData(loadInfo);
                } else {
                    Toast.makeText(context, loadInfo.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Writes the three counts with the unit "人", so joinContacts 12 shows as "12人", then sets the
     * ring's proportions from the same three numbers.
     */
    private void setData(LoadInfo loadInfo) {
        //已安装
        int joinContacts = loadInfo.getJoinContacts();
        home_joinContacts.setText(new StringBuffer().append(joinContacts).append("人"));
        //未安装
        int notJoinContacts = loadInfo.getNotJoinContacts();
        home_notJoinContacts.setText(new StringBuffer().append(notJoinContacts).append("人"));
        //最近更新数
        int lastUpdateNum = loadInfo.getLastUpdateNum();
        home_lastUpdateNum.setText(new StringBuffer().append(lastUpdateNum).append("人"));
        String lastUpdateTime = loadInfo.getLastUpdateTime();
        //最新的时间
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            // The server joins date and time with a 'T'; replacing it with a space gives the form
            // TimeUtils.string2Date parses, and the result is shown as month-day hour:minute.
            String parsableTime = lastUpdateTime.replace("T", " ");
            Date date = TimeUtils.string2Date(parsableTime);
            String time = TimeUtils.date2String(date, "MM-dd HH:mm");
            home_lastUpdateTime.setText(new StringBuffer().append("最近更新时间：").append(time));
        }
        String avatar = loadInfo.getAvatar();
        // A non-empty avatar URL is loaded by Picasso, cut into a circle by CircleTransform and
        // placed into home_avatar; an empty one keeps the current image.
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(context).load(avatar).transform(new CircleTransform()).into(home_avatar);
        }
        home_circleScaleView.setCirclePercent(joinContacts, notJoinContacts, lastUpdateNum);
    }

    //弹出pop的透明度的设置
    @Override
    public void onDismiss() {
        // Undoes the 0.5 dimming set when a popup opens, returning the window to full opacity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    //    home页点击事件
    @Override
    public void onClick(View v) {
        // Dispatches clicks for every view registered in initView, initDialog and initPop, chosen
        // by view id.
        switch (v.getId()) {
            case R.id.home_more:  //右上角更多
                View view = findViewById(R.id.home_view);
                // Anchors the bubble to home_view at the bottom.
                bubblePopupWindow.show(view, Gravity.BOTTOM, 410f);
                // Dims the whole window to half opacity while the bubble is open; onDismiss
                // restores it.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                break;
            case R.id.home_avatar: //头像
                dialogPhotoChoose.show();
                break;
            case R.id.home_sync: //同步头像
                // The dialog opened here stays up across the whole sync chain; syncAvatars or
                // syncAvatarsData closes it.
                shapeLoadingDialog.setLoadingText("读取联系人");
                shapeLoadingDialog.show();
                getPhoneContacts();
                break;
            case R.id.camera:  //更换头像-拍照
                // The camera saves into avatarFile and reports back under PHOTO_CAMERA.
                CameraUtil.startCamera(context, avatarFile, PHOTO_CAMERA);
                dialogPhotoChoose.dismiss();
                break;
            case R.id.pick: //更换头像-去选照片
                // The gallery reports back under PHOTO_PICK with the chosen image's URI in the
                // result intent.
                CameraUtil.startPick(context, PHOTO_PICK);
                dialogPhotoChoose.dismiss();
                break;
            case R.id.cancel: //更换头像-取消
                dialogPhotoChoose.dismiss();
                break;
            case R.id.pop_share:  //更多-分享
                // Dismissing first matters: the bubble's dismissal calls onDismiss, which resets
                // alpha to 1, and only then does showPop dim the window again; in the other order
                // the share sheet would open undimmed.
                bubblePopupWindow.dismiss();
                showPop();
                break;
            case R.id.pop_history:  //更多-历史更新
                bubblePopupWindow.dismiss();
                // Opens the history screen directly from the menu.
                Intent intent = new Intent(context, HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.pop_moments: //分享-朋友圈
                // Flag 1 sends to the WeChat timeline, flag 0 to a chat session, as chosen in
                // shareWechat.
                shareWechat(context, 1, SHARE_TITLE, SHARE_SUMMARY, SHARE_URL, R.mipmap.icon);
                popShare.dismiss();
                break;
            case R.id.pop_friend: //分享-好友
                shareWechat(context, 0, SHARE_TITLE, SHARE_SUMMARY, SHARE_URL, R.mipmap.icon);
                popShare.dismiss();
                break;
            case R.id.pop_cancel: //分享-取消
                popShare.dismiss();
                break;
        }
    }

    // 显示分享的弹出框
    private void showPop() {
        // A freshly inflated copy of the home layout serves as the parent passed to
        // showAtLocation, with the sheet placed at the bottom, horizontally centred, with zero
        // offsets.
        View parent = getLayoutInflater().inflate(R.layout.activity_home_page, null);

        popShare.showAtLocation(parent,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the window to half opacity; the sheet's dismissal restores it through onDismiss.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
    }

    /*从通讯录读取所有用户并发送数据到服务器，寻找本软件的用户*/
    public void getPhoneContacts() {

        // Builds one Contacts entry per contact id holding the MD5 hashes of all that contact's
        // numbers that pass the phone check.
        List<Contacts> data = new ArrayList<>();
        // 得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        // 查询电话本所需的列
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };

        // Each phone data row holds one number, so a contact with two numbers yields two rows with
        // the same CONTACT_ID.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            // Maps a contact id to its index in data, so a repeated id extends the existing entry
            // instead of adding a second one.
            Map<Integer, Integer> contactIdMap = new HashMap<>();
            while (cursor.moveToNext()) {
                //获取ID值
                int recordId = cursor.getInt(0);
                //获取姓名
                String name = cursor.getString(2);
                //获取电话
                String mobile = cursor.getString(1);
                // Strips spaces, dashes and plus signs, so "+12 345-678" becomes "12345678".
                String dest = mobile.replace(" ", "").replace("-", "").replace("+", "");
                if (CheckUtils.checkPhoneNumber(dest)) {
                    int length = dest.length();
                    // Only the last 11 digits are kept; a 13-digit string loses its first 2 digits
                    // before hashing.
                    if (length > 11) {
                        dest = dest.substring(length - 11, length);
                    }
                    // Only the MD5 hex of the normalised number is sent, matching the "MD5" mode
                    // named in syncAvatars.
                    dest = EncryptUtils.encryptMD5ToString(dest);
                    // For a repeated id the array is copied into one a slot longer and the new
                    // hash goes last; an entry with 1 hash becomes one with 2, with the new hash
                    // at index 1.
                    if (contactIdMap.containsKey(recordId)) {
                        Integer index = contactIdMap.get(recordId);
                        Contacts contacts = data.get(index);
                        String[] m = contacts.getMobile();
                        String[] ms = new String[m.length + 1];
                        for (int j = 0; j < m.length; j++) {
                            ms[j] = m[j];
                        }
                        ms[ms.length - 1] = dest;
                        contacts.setMobile(ms);
                    } else {
                        // A new entry stores the id, the display name and a one-element number
                        // array, and its index is recorded as data.size() - 1.
                        Contacts contacts = new Contacts();
                        contacts.setRecordId(recordId);
                        contacts.setName(name);
                        contacts.setMobile(new String[]{dest});
                        data.add(contacts);
                        contactIdMap.put(recordId, data.size() - 1);
                    }
                }
            }
            // The cursor is closed before the upload starts; the list is sent even when no number
            // passed the check.
            cursor.close();
            syncAvatars(data);
        }
    }

    /**
     * 同步头像
     */
    private void syncAvatars(List<Contacts> data) {
        // Posts the token, the contact list as Gson JSON encoded in Base64, and the hashing mode.
        RequestParams p = new RequestParams("https://www.photosticker.example/cloudavatarapi/api/Member/SyncAvatars");
        p.addBodyParameter("Token", PhotostickerApplication.userInfo.getToken());
        p.addBodyParameter("Data", new String(EncodeUtils.base64Encode(new Gson().toJson(data))));
        p.addBodyParameter("Mode", "MD5");
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // On success with a non-empty contact list, closing the dialog becomes
                // syncAvatarsData's job; an empty list or a server error closes it here.
                SyncAvatars syncAvatars = new Gson().fromJson(s, SyncAvatars.class);
                if (syncAvatars.isSuccess()) {
                    // 写联系人头像
                    List<SyncAvatars.ContactsBean> contacts = syncAvatars.getContacts();
                    if (contacts != null && contacts.size() > 0) {
                        syncAvatarsData(contacts);
                    } else {
                        shapeLoadingDialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, syncAvatars.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    shapeLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /*
    * 同步头像数据到本地
    * */
    private void syncAvatarsData(List<SyncAvatars.ContactsBean> contacts) {
        // size is final so every callback can compare syncNum with it; one GET per contact is
        // started in the loop, and their replies can arrive in any order.
        final int size = contacts.size();
        for (int i = 0; i < size; i++) {
            SyncAvatars.ContactsBean contactsBean = contacts.get(i);
            // Captured as final so the later callbacks write to the contact the server named.
            final int recordId = contactsBean.getRecordId();
            String avatar = contactsBean.getAvatar();
            RequestParams p = new RequestParams(avatar);
            x.http().get(p, new Callback.CommonCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // 转换图片
                    new AsyncTask<byte[], Void, byte[]>() {
                        @Override
                        protected byte[] doInBackground(byte[]... params) {
                            Bitmap bitmap = ImageUtils.bytes2Bitmap(params[0]);
                            bitmap = ImageUtils.scale(bitmap, 800, 800, true);
                            byte[] bytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG);
                            // The bitmap is recycled only after its bytes have been extracted,
                            // since the PNG array is what gets stored.
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return bytes;
                        }

                        @Override
                        protected void onPostExecute(byte[] bytes) {
                            super.onPostExecute(bytes);
                            ContentResolver cr = context.getContentResolver();

                            // Takes the first raw contact belonging to the contact id; it stays
                            // null when the query finds none.
                            String rawContactsId = null;
                            //通过recordId(contact_id)查出RAW_CONTACT_ID
                            Cursor rawContactsIdCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{recordId + ""}, null);
                            if (rawContactsIdCur != null && rawContactsIdCur.moveToFirst()) {
                                rawContactsId = rawContactsIdCur.getString(rawContactsIdCur.getColumnIndex(ContactsContract.RawContacts._ID));
                            }
                            if (rawContactsIdCur != null) {
                                rawContactsIdCur.close();
                            }
                            //判断头像是否存在
                            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + recordId,
                                    null,
                                    null);
                            // When the contact has no phone row, nothing is written, but the
                            // download still counts toward syncNum below.
                            if (cur != null && cur.moveToNext()) {
                                long photoId = cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                                if (photoId > 0) {
                                    //修改
                                    Log.e("update", "update");
                                    ContentValues values = new ContentValues();
                                    // data15 存放头像图片数据
                                    values.put("data15", bytes);
                                    // Matches the photo row of this raw contact by raw contact id
                                    // and MIME type.
                                    String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=? ";
                                    String[] selectionArgs = new String[]{rawContactsId, "vnd.android.cursor.item/photo"};
                                    cr.update(ContactsContract.Data.CONTENT_URI, values, where, selectionArgs);
                                } else {
                                    //插入
                                    Log.e("insert", "insert");
                                    ContentValues values = new ContentValues();
                                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactsId);
                                    values.put("data15", bytes);
                                    values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/photo");
                                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                                }
                            }
                            if (cur != null) {
                                cur.close();
                            }
                            // The progress text shows completions over total, as "正在同步2/5"; when
                            // the count reaches size it resets, closes the dialog, reloads the
                            // counts and opens the history screen.
                            syncNum++;
                            shapeLoadingDialog.setLoadingText(new StringBuffer().append("正在同步").append(syncNum).append("/").append(size));
                            if (syncNum == size) {
                                syncNum = 0;
                                shapeLoadingDialog.dismiss();
                                Toast.makeText(context, "头像同步完成！", Toast.LENGTH_SHORT).show();
                                // initData shows the loading dialog again for the reload.
                                initData();
                                Intent intent = new Intent(context, HistoryActivity.class);
                                startActivity(intent);
                            }
                        }
                    }.execute(bytes);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed download still counts, so the last download to finish ends the sync.
                    Toast.makeText(context, "头像下载失败！", Toast.LENGTH_SHORT).show();
                    // Mirrors the success path's finish so a sync whose last reply is an error
                    // still resets the counter, reloads and opens history.
                    syncNum++;
                    if (syncNum == size) {
                        syncNum = 0;
                        shapeLoadingDialog.dismiss();
                        initData();
                        startActivity(new Intent(context, HistoryActivity.class));
                    }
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

    /**
     * 分享网页到微信会话（flag为0）或朋友圈
     */
    public static void shareWechat(final Context context, final int flag, String title, String summary, String url, final int thumbResId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loads the resource resized to 200 by 200 for the thumbnail; an IOException
                    // is printed and nothing is sent.
                    Bitmap thumb = Picasso.with(context).load(thumbResId).resize(200, 200).get();
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // Flag 0 selects a chat session; any other value selects the timeline.
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    PhotostickerApplication.wxApi.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 开启活动后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code; every branch acts only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_CAMERA:
                if (resultCode == RESULT_OK) {
                    // 裁剪图片 avatarFile
                    Uri source = Uri.fromFile(avatarFile);
                    UCrop uCrop = UCrop.of(source, source);
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(Color.parseColor("#66ade3"));
                    options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
                    options.setStatusBarColor(Color.parseColor("#66ade3"));
                    options.setActiveWidgetColor(Color.parseColor("#66ade3"));
                    // The crop frame is fixed to the 1:1 ratio set below, with no grid shown.
                    options.setFreeStyleCropEnabled(false);
                    options.setHideBottomControls(false);
                    options.setCropFrameColor(Color.parseColor("#ffffff"));
                    options.setShowCropGrid(false);
                    // Disables gestures on each of the three crop tabs.
                    options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
                    uCrop.withOptions(options);
                    uCrop.withAspectRatio(1, 1);
                    // The crop's result comes back under PHOTO_CUT.
                    uCrop.start(this, PHOTO_CUT);
                }
                break;
            case PHOTO_PICK:
                if (resultCode == RESULT_OK) {
                    // The gallery returns the chosen image as the result intent's data URI.
                    Uri source = data.getData();
                    // A picked image is cropped from its own URI into avatarFile, so updateProfile
                    // always finds the result in one place.
                    Uri destination = Uri.fromFile(avatarFile);
                    UCrop uCrop = UCrop.of(source, destination);
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(Color.parseColor("#66ade3"));
                    options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
                    options.setStatusBarColor(Color.parseColor("#66ade3"));
                    options.setActiveWidgetColor(Color.parseColor("#66ade3"));
                    options.setFreeStyleCropEnabled(false);
                    options.setHideBottomControls(false);
                    options.setCropFrameColor(Color.parseColor("#ffffff"));
                    options.setShowCropGrid(false);
                    options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
                    uCrop.withOptions(options);
                    uCrop.withAspectRatio(1, 1);
                    uCrop.start(this, PHOTO_CUT);
                }
                break;
            // Reached only after a crop started from PHOTO_CAMERA or PHOTO_PICK. A successful
            // result means avatarFile now holds the square avatar.
            case PHOTO_CUT:
                if (resultCode == RESULT_OK) {
                    // Uploads the cropped file now held in avatarFile.
                    updateProfile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交修改头像
     */
    private void updateProfile() {
        // Sends avatarFile and the token as a multipart POST; on success a toast appears and
        // initData reloads the summary and avatar, and the dialog is dismissed in every reply
        // branch.
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.show();
        RequestParams p = new RequestParams("https://www.photosticker.example/cloudavatarapi/api/Member/UpdateProfile");
        p.addBodyParameter("Avatar", avatarFile);
        p.addBodyParameter("Token", PhotostickerApplication.userInfo.getToken());
        // Multipart encoding is what lets the file body parameter go out as a file part.
        p.setMultipart(true);
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Gson maps the reply onto Report; only a successful one triggers the reload.
                Report report = new Gson().fromJson(s, Report.class);
                if (report.isSuccess()) {
                    Toast.makeText(context, "头像上传成功！", Toast.LENGTH_SHORT).show();
                    initData();
                } else {
                    Toast.makeText(context, report.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(context, "网络请求失败！", Toast.LENGTH_SHORT).show();
                shapeLoadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume event to the analytics library; onPause sends the matching pause.
        Lotuseed.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Lotuseed.onPause(this);
    }
}
