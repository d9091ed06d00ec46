/*
 * Tests push handling: a GCM receive broadcast carries a type and one site.data item as JSON. The
 * started GcmIntentService is then run by hand, and the posted notifications are read from the
 * shadow NotificationManager. Type 0 carries a news and type 1 a stream; turning a notification
 * preference off must stop its push from showing.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import fr.fenvara.leveldown.activities.NewsActivity;
import fr.fenvara.leveldown.news.News;
import fr.fenvara.leveldown.notifications.GcmIntentService;
import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private LevelDownSite site;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        site = Host.site();
    }

    /** A GCM message to the app's receiver, then the service it starts, run as Android runs it. */
    private void push(int type, String kind, int index) {
        // No message_type extra is set, so the GoogleCloudMessaging in stubs reports this as a
        // regular "gcm" message; setPackage limits delivery to this app.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", String.valueOf(type))
                .putExtra("content", site.data.getAsJsonArray(kind).get(index).toString());
        app.sendBroadcast(message);
        Host.settle();
        // Robolectric records started services without running them, so the test checks the
        // service class, then builds it with that same intent and calls handleIntent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
        Host.settle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void turnOff(String preference) {
        // commit writes synchronously, so the preference is saved before the next push is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(preference, false).commit();
    }

    @Test
    public void aNewsPushNotifiesAndOpensTheNews() {
        push(0, "news", 1);
        // Notifications are looked up by id 2 and then 1 with no tag; the test expects each news
        // notification to be posted under the id of its news.
        Notification notification = notifications().getNotification(2);
        assertEquals("Nouvelle saison de la ligue", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent must carry the related news list as the newsPlus extra, as
        // well as the news.
        assertNotNull(open.getSerializableExtra("newsPlus"));

        push(0, "news", 0);
        Intent other = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
        assertEquals(1, ((News) other.getSerializableExtra("news")).getId());
    }

    @Test
    public void aLivePushNotifiesWithTheStreamsAvatarAndLink() {
        push(1, "streams", 1);
        // Stream notifications are expected under the tag "streams" and id 2, the same number as
        // in the preference key pref_notif_live_2 used below.
        Notification notification = notifications().getNotification("streams", 2);
        assertEquals("Mira", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        assertEquals("http://gamingportal.example/stream/mira", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void pushesWhosePreferenceIsOffNotifyNothing() {
        // Both kinds are turned off before their pushes, so not one notification may be posted.
        turnOff("pref_notif_news");
        turnOff("pref_notif_live_2");
        push(0, "news", 1);
        push(1, "streams", 1);
        assertEquals(0, notifications().size());
    }
}
