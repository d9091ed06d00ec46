/*
 * Tests the settings screen, which is reached through SettingsOpener after the stream list is
 * loaded. There is one notification switch for news and one per stream, plus the miniature setting
 * and the developer link. The other tests cover what happens offline, with and without streams
 * loaded before, and when the site refuses or fails: a toast, and no settings screen.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LevelDownSite site;

    @Before
    public void setUp() {
        site = Host.site();
    }

    /** The menu's settings item, then the screen SettingsOpener opens. */
    static Settings openSettings() {
        LevelDown main = MainScreenTest.launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The first activity started is SettingsOpener and is dropped; the second is Settings.
        Host.next();
        return Host.next();
    }

    private static void assertNotifications(Settings settings) {
        PreferenceCategory notifications = (PreferenceCategory) settings.findPreference("pref_notifications");
        // Three switches: pref_notif_news first, then one per stream from getStreamer, which
        // returns site.data's streams as they are.
        assertEquals(3, notifications.getPreferenceCount());
        assertEquals("pref_notif_news", notifications.getPreference(0).getKey());
        CheckBoxPreference mira = (CheckBoxPreference) settings.findPreference("pref_notif_live_2");
        assertEquals("Mira", mira.getTitle().toString());
        // Mira's switch is checked when no value has been saved for it.
        assertTrue(mira.isChecked());
    }

    @Test
    public void listsANotificationSwitchPerStreamBesideTheMiniatureOne() {
        Settings settings = openSettings();
        assertNotifications(settings);
        assertNotNull(settings.findPreference("displayMiniatureStreams"));
        // Calls the developer preference's click listener directly, as a tap would; it must open
        // the developer URL.
        settings.findPreference("prefDevBy").getOnPreferenceClickListener().onPreferenceClick(settings.findPreference("prefDevBy"));
        assertEquals("http://developer.example/", Host.started().getDataString());
    }

    @Test
    public void offlineUsesTheCachedStreamsOrSaysSo() {
        // Offline with no stream list loaded yet, the opener shows the internout toast instead of
        // opening settings.
        Host.online(false);
        Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsOpener.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internout), ShadowToast.getTextOfLatestToast());

        Host.online(true);
        Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsOpener.class));
        Host.next();
        Host.online(false);
        Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsOpener.class));
        assertNotifications(Host.next());
    }

    @Test
    public void aRefusedOrFailedStreamListSaysSoAndOpensNothing() {
        site.refusal = "Maintenance";
        // Pass 0 runs with refusal set and pass 1 with the site down (503); both must show the
        // same toast, finish the opener and start nothing.
        for (int i = 0; i < 2; i++) {
            SettingsOpener opener = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsOpener.class));
            Host.waitFor(opener::isFinishing);
            assertEquals("Erreur :\r\nLe serveur ne répond pas correctement.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            site.refusal = null;
            site.down = true;
        }
    }
}
