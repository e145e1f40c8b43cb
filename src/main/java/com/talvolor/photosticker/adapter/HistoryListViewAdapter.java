/*
 * Fills one list row for each contact in the sync history: a circular avatar loaded with Picasso,
 * the contact's name, and the last update time shortened for display. Row views come from the base
 * adapter's ViewHolder, and bindData is called for each visible item.
 */
package com.talvolor.photosticker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvolor.photosticker.R;
import com.talvolor.photosticker.base.BaseListViewAdapter;
import com.talvolor.photosticker.model.ListSyncHistory;
import com.talvolor.photosticker.util.CircleTransform;
import com.talvolor.photosticker.util.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 历史记录集合适配器
 */

public class HistoryListViewAdapter extends BaseListViewAdapter<ListSyncHistory.ContactsBean> {
    /**
     * Kept for Picasso, which needs a context for each load or cancel.
     */
    private Context context;

    public HistoryListViewAdapter(Context context, int layoutResId, List<ListSyncHistory.ContactsBean> data) {
        super(context, layoutResId, data);
        this.context = context;
    }

    @Override
    public void bindData(ViewHolder viewHolder, ListSyncHistory.ContactsBean contactsBean) {
        ImageView avatar = (ImageView) viewHolder.getView(R.id.avatar);
        TextView name = (TextView) viewHolder.getView(R.id.name);
        TextView time = (TextView) viewHolder.getView(R.id.time);
        String contactsBeanAvatar = contactsBean.getAvatar();
        // A null or empty avatar skips loading and puts back the row's icon, as a reused row may
        // still show or load another contact's avatar.
        if (!TextUtils.isEmpty(contactsBeanAvatar)) {
            Picasso.with(context)
                    .load(contactsBeanAvatar)
                    .transform(new CircleTransform())
                    .into(avatar);
        } else {
            Picasso.with(context).cancelRequest(avatar);
            avatar.setImageResource(R.mipmap.icon);
        }
        name.setText(contactsBean.getName());
        // The server time separates date and clock with "T"; it becomes a space so
        // TimeUtils.string2Date can parse it.
        String parsableTime = contactsBean.getLastUpdateTime().replace("T", " ");
        // The shown text keeps only month, day, hour and minute, dropping the year and anything
        // finer than minutes.
        String timeStr = TimeUtils.date2String(TimeUtils.string2Date(parsableTime), "MM-dd HH:mm");
        time.setText(timeStr);
    }
}
