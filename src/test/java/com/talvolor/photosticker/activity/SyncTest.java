/*
 * Tests contact-avatar sync from the home screen against contacts inserted in Robolectric's
 * contacts provider. A sync writes a photo row on each raw contact whose number belongs to a
 * member, opens HistoryActivity and updates the home counts. contact inserts raw contacts with
 * phone rows, photos decodes the photo rows back to their widths, and sync taps sync and waits for
 * the completion toast. The failure tests make the sync call, the avatar downloads or the history
 * call fail, then check the toast and the loading dialog.
 */
package com.talvolor.photosticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvolor.photosticker.AppTest;
import com.talvolor.photosticker.PhotostickerApplication;
import com.talvolor.photosticker.R;
import com.talvolor.photosticker.model.ListSyncHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AvatarApiServer;

public class SyncTest extends AppTest {

    /**
     * This is the application's resolver, so the rows inserted here are the ones the app reads
     * when it syncs.
     */
    private static final ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();

    /** Adds a contact as a contacts app would: a raw contact with its name and phone rows. */
    private static long contact(String name, String... numbers) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
        // The new raw contact's id comes from the returned Uri and links each phone row through
        // RAW_CONTACT_ID. With no numbers, the contact has only a name.
        long id = ContentUris.parseId(contacts.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.RAW_CONTACT_ID, id);
            phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, number);
            contacts.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
        return id;
    }

    /** The widths of the contact's photos. */
    private static List<Integer> photos(long id) {
        List<Integer> widths = new ArrayList<>();
        // Selects only photo-kind data rows of this raw contact, so an empty list means no photo
        // was written.
        try (Cursor cursor = contacts.query(ContactsContract.Data.CONTENT_URI, new String[]{Photo.PHOTO},
                Photo.RAW_CONTACT_ID + "=? AND " + Photo.MIMETYPE + "=?", new String[]{id + "", Photo.CONTENT_ITEM_TYPE}, null)) {
            while (cursor.moveToNext()) {
                byte[] png = cursor.getBlob(0);
                // Each blob is decoded just to read its width.
                widths.add(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
            }
        }
        return widths;
    }

    private static void sync(HomePageActivity home) throws Exception {
        // Resetting first means the wait needs a fresh completion toast; otherwise a second sync
        // would pass on the first one's toast.
        ShadowToast.reset();
        home.findViewById(R.id.home_sync).performClick();
        idleUntil(() -> "头像同步完成！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The number rules ride along: A's number is written with +86, spaces and dashes; C has two
     * numbers, one a member's; D's only number is refused and never uploaded.
     */
    @Test
    public void syncWritesTheMembersAvatarsAndShowsTheHistory() throws Throwable {
        memberWithAvatar("13500000301");
        memberWithAvatar("13500000302");
        PhotostickerApplication.userInfo.setToken(member("13500000300"));
        long a = contact("A", "+86 135-0000-0301");
        long b = contact("B", "13700000399");
        long c = contact("C", "13700000398", "13500000302");
        contact("D", "12345");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        sync(home);
        // The 300x200 avatars are scaled to fit 800x800.
        assertEquals(List.of(800), photos(a));
        // B's only number belongs to no member, so B gets no photo.
        assertEquals(List.of(), photos(b));
        // C matches through its second number even though its first belongs to nobody.
        assertEquals(List.of(800), photos(c));
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        TextView joined = home.findViewById(R.id.home_joinContacts);
        // Joined is 2 (A and C) and not joined is 1 (B). D, whose number is refused, is counted in
        // neither.
        idleUntil(() -> joined.getText().toString().equals("2人"));
        assertEquals("1人", ((TextView) home.findViewById(R.id.home_notJoinContacts)).getText().toString());
        assertEquals("2人", ((TextView) home.findViewById(R.id.home_lastUpdateNum)).getText().toString());

        sync(home);
        // A second sync must not add another photo row, so A still has exactly one.
        assertEquals(List.of(800), photos(a));

        // Drains the started-activity queue, so the next check sees only what the history menu
        // item starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the syncs opened
        }
        home.findViewById(R.id.home_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_history).performClick();
        // The history menu item opens the same HistoryActivity component that the sync opened.
        assertEquals(history.getComponent(), shadowOf(home).getNextStartedActivity().getComponent());
        ListView list = Robolectric.buildActivity(HistoryActivity.class, history).setup().get().findViewById(R.id.history_list);
        idleUntil(() -> list.getAdapter() != null);
        // The history lists the two synced contacts, with A first.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // A's row, reused for a contact without an avatar, no longer shows A's.
        ImageView image = row.findViewById(R.id.avatar);
        idleUntil(() -> image.getDrawable() != null);
        Drawable avatarOfA = image.getDrawable();
        ((ListSyncHistory.ContactsBean) list.getAdapter().getItem(1)).setAvatar(null);
        // Passing row as convertView takes the adapter's reuse path. An adapter that left the old
        // image on a reused row would fail the assertNotSame.
        list.getAdapter().getView(1, row, list);
        assertNotSame(avatarOfA, image.getDrawable());
    }

    @Test
    public void failedSyncRequestsEndTheSyncAndSaySo() throws Throwable {
        memberWithAvatar("13500000311");
        PhotostickerApplication.userInfo.setToken(member("13500000310"));
        long a = contact("A", "13500000311");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // With SyncAvatars failing, the sync ends at its first request with the network toast and
        // a closed dialog.
        AvatarApiServer.unavailable.add("SyncAvatars");
        home.findViewById(R.id.home_sync).performClick();
        idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Next the sync call succeeds while avatar downloads fail. The dialog closes after the
        // download-failure toast, hence the second wait.
        AvatarApiServer.unavailable.add("avatar/");
        AvatarApiServer.unavailable.remove("SyncAvatars");
        home.findViewById(R.id.home_sync).performClick();
        idleUntil(() -> "头像下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failed download was counted, so the next sync counts from 0 again.
        AvatarApiServer.unavailable.clear();
        sync(home);
        // After the failed round, a clean sync still writes A's 800-pixel photo.
        assertEquals(List.of(800), photos(a));
    }

    @Test
    public void historyFailureShowsTheMessage() throws Exception {
        // Both failures are checked on a fresh HistoryActivity built without an intent: first an
        // unknown token, then ListSyncHistory unavailable.
        PhotostickerApplication.userInfo.setToken("unknown");
        Robolectric.buildActivity(HistoryActivity.class).setup();
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        AvatarApiServer.unavailable.add("ListSyncHistory");
        Robolectric.buildActivity(HistoryActivity.class).setup();
        idleUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
