/*
 * Follows a push message from broadcast to saved row, forwarded service start and shown
 * notification, then checks NotificationActivity's list of saved rows. deliver sends a RECEIVE
 * broadcast in the app's category and idles the main looper so the receiver runs. It then checks
 * that the started service resolves to GCMListenerRouterService and runs that service by hand. For
 * the configured sender, the router is expected to save the message as unread and forward the
 * intent to GCMListenerService. For any other sender it should save and forward nothing. The list
 * tests seed the same database and check row order, row backgrounds and the delayed switch to
 * read.
 */
package vmg.mtk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pushwoosh.GCMListenerService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vmg.mtk.common.DatabaseHelper;
import vmg.mtk.common.GCMListenerRouterService;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Delivers a push message as GCM does, by broadcast, then starts the service that the app's
     * receiver asks for (the host's part).
     */
    private void deliver(String from, String title, long sentTime) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("vmg.mtk")
                .putExtra("from", from).putExtra("title", title).putExtra("google.sent_time", sentTime));
        // Broadcasts are delivered on the main looper, so without idle() no receiver has run and
        // no service start is recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(app).getNextStartedService();
        // Resolving through the package manager, instead of reading the intent's component, also
        // accepts an intent that matches only by filter.
        assertEquals(GCMListenerRouterService.class.getName(),
                app.getPackageManager().resolveService(asked, 0).serviceInfo.name);
        // Robolectric records a started service without running it, so the router is created and
        // given startCommand(0, 1) here.
        Robolectric.buildService(GCMListenerRouterService.class, asked).create().startCommand(0, 1);
    }

    private Cursor savedRows() {
        return new DatabaseHelper(app).getAllNotificationData();
    }

    @Test
    public void messageFromConfiguredSenderIsSavedForwardedAndShown() {
        // Uses the app's own PW_PRIVATE_PROJECT_ID as sender; messageFromOtherSenderIsDropped uses
        // "999" for the opposite case.
        deliver(app.getString(R.string.PW_PRIVATE_PROJECT_ID), "Your weekly reading", 1700000000000L);

        Cursor rows = savedRows();
        assertTrue(rows.moveToFirst());
        // Columns are read by position: 0 the title, 1 the date that getDate formats from the sent
        // time, 2 the status.
        assertEquals("Your weekly reading", rows.getString(0));
        assertEquals(GCMListenerRouterService.getDate(1700000000000L), rows.getString(1));
        assertEquals("unread", rows.getString(2));
        // deliver already took the first started service, so this next one is the router's
        // forward.
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(GCMListenerService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());

        // The forwarded intent is run the same way, and it must post exactly one notification
        // whose text is the title.
        Robolectric.buildService(GCMListenerService.class, forwarded).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your weekly reading", shadowOf(shown.get(0)).getContentText());
        Intent onTap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LandingActivity.class.getName(), onTap.getComponent().getClassName());
    }

    @Test
    public void messageFromOtherSenderIsDropped() {
        deliver("999", "Not for us", 1700000000000L);
        // No row and no second service start: a foreign sender is dropped before both the save and
        // the forward.
        assertEquals(0, savedRows().getCount());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void listShowsNewestFirstAndMarksAllReadAfterTwoSeconds() {
        DatabaseHelper db = new DatabaseHelper(app);
        // "older" is inserted first; it must be listed second, so rows come newest first.
        db.saveNotificationData("Monday", "older", "read");
        db.saveNotificationData("Tuesday", "newer", "unread");

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_notifications);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_no_notifications).getVisibility());
        assertArrayEquals(new String[]{"newer", "older"}, activity.messages);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // An unread row is drawn with bottom_border_highlight and a read row with
        // bottom_border_white.
        assertEquals(R.drawable.bottom_border_highlight, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bottom_border_white, shadowOf(second.getBackground()).getCreatedFromResId());

        // Advances the main looper clock two seconds so work the activity posted with that delay
        // runs; after it, every status is "read" and row 0 redraws white.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertArrayEquals(new String[]{"read", "read"}, activity.status);
        View redrawn = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.bottom_border_white, shadowOf(redrawn.getBackground()).getCreatedFromResId());
    }

    @Test
    public void emptyListShowsNoNotificationsTextAndCloses() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // With no rows the empty text is visible and the list is hidden, the reverse of the filled
        // case.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_notifications).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.list_notifications).getVisibility());
        activity.findViewById(R.id.btn_back_notifications).performClick();
        assertTrue(activity.isFinishing());
    }
}
