/*
 * Fetches the signed-in member's sync history once, when the screen is created, and lists it. The
 * request carries the token held in PhotostickerApplication.userInfo; a successful reply fills the
 * list through HistoryListViewAdapter with the reply's contacts, and any other outcome shows a
 * toast and leaves the list empty.
 */
package com.talvolor.photosticker.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.adapter.HistoryListViewAdapter;
import com.talvolor.photosticker.base.BaseActivity;
import com.talvolor.photosticker.model.ListSyncHistory;
import com.talvolor.photosticker.util.UrlConstantUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 同步历史：the contacts whose avatars the syncs wrote.
 */
public class HistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Final so the callback, which runs after onCreate has returned, can set the adapter.
        final ListView listView = (ListView) findViewById(R.id.history_list);
        RequestParams p = new RequestParams(UrlConstantUtil.BASEURL + "Member/ListSyncHistory");
        p.addBodyParameter("Token", PhotostickerApplication.userInfo.getToken());
        x.http().post(p, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ListSyncHistory history = new Gson().fromJson(s, ListSyncHistory.class);
                // Success false means the server answered but refused; its own ErrorMessage is
                // shown.
                if (history.isSuccess()) {
                    listView.setAdapter(new HistoryListViewAdapter(HistoryActivity.this, R.layout.item_history, history.getContacts()));
                } else {
                    Toast.makeText(HistoryActivity.this, history.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Reached when no usable reply arrived, as opposed to a refusal from the server.
                Toast.makeText(HistoryActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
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
