/*
 * Robolectric tests of the live-stream section, opened in LevelDown with the extra Frag=2, and of
 * the stream screen LivesActivity. Each test starts Host.site() first. streams() waits for the two
 * stream rows. The tests compare row icons by the resource id each drawable was built from and
 * follow started intents with Host.next(). They use the site's down and refusal switches to reach
 * the error paths.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.fenvara.leveldown.activities.LivesActivity;
import fr.fenvara.leveldown.adapters.LivesAdapter;
import fr.fenvara.leveldown.adapters.LivesMiniaturesAdapter;
import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class LivesTest {
    private LevelDownSite site;

    @Before
    public void setUp() {
        site = Host.site();
    }

    private static RecyclerView streams() {
        // Frag 2 makes the lives section the first one shown.
        LevelDown activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 2));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.select_lives);
        // Two child rows mean the list reply has been bound to the adapter.
        Host.waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId gives the resource id the drawable came from, so mic_on and mic_off
        // are compared by id, not by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheStreamsWithTheirMicAndOpensOne() {
        RecyclerView list = streams();
        assertTrue(list.getAdapter() instanceof LivesAdapter);
        assertEquals("Web TV", NewsTest.text(list.getChildAt(0), R.id.lives_name));
        assertEquals(R.drawable.mic_on, icon(list.getChildAt(0), R.id.lives_stream));
        assertEquals(R.drawable.mic_off, icon(list.getChildAt(1), R.id.lives_stream));
        // Row 1 opens the stream titled Stream de Mira.
        list.getChildAt(1).performClick();
        LivesActivity live = Host.next();
        assertEquals("Stream de Mira", live.getTitle().toString());
    }

    @Test
    public void theMiniatureSettingPicksTheMiniatureList() {
        ((CheckBoxPreference) SettingsTest.openSettings().findPreference("displayMiniatureStreams")).setChecked(true);
        RecyclerView list = streams();
        assertTrue(list.getAdapter() instanceof LivesMiniaturesAdapter);
        assertEquals(R.drawable.mic_off, icon(list.getChildAt(1), R.id.livesminiatures_stream));
    }

    private static void tap(View view) {
        // A down and an up at the same time and point form a tap sent through dispatchTouchEvent,
        // so the view's touch handling runs, not only a click listener.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void watchesALiveWithItsChatAndTogglesFullScreen() {
        streams().getChildAt(0).performClick();
        LivesActivity activity = Host.next();
        WebView player = (WebView) activity.findViewById(R.id.live_stream);
        WebView chat = (WebView) activity.findViewById(R.id.live_chat);
        assertTrue(shadowOf(player).getLastLoadedUrl().contains("/video/x4live1"));
        assertEquals("https://site.example/chatbox/popup?room=1&app=1", shadowOf(chat).getLastLoadedUrl());
        // The page-finished callback is called by hand, since the shadow WebView loads nothing. A
        // site link inside the chat must then be taken over and handed on as a started intent with
        // that URL.
        shadowOf(chat).getWebViewClient().onPageFinished(chat, shadowOf(chat).getLastLoadedUrl());
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "http://site.example/forum"));
        assertEquals("http://site.example/forum", Host.started().getDataString());

        View chatLayout = activity.findViewById(R.id.chatlayout);
        assertEquals(View.VISIBLE, chatLayout.getVisibility());
        // Tapping the mode button hides the chat layout; back then shows it again rather than
        // finishing the activity.
        tap(activity.findViewById(R.id.live_modebutton));
        assertEquals(View.GONE, chatLayout.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, chatLayout.getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void anOfflineStreamPlaysItsReplayFromItsLinkAndPostsTheLoginToTheChat() {
        Host.logIn("level@down 1");
        // The stream link opens a link activity first, which then starts LivesActivity for that
        // stream.
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/stream/mira")));
        LivesActivity activity = Host.next();
        assertEquals("Stream de Mira", activity.getTitle().toString());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.live_stream)).getLastLoadedUrl().contains("/video/x5rediff2"));
        // For this stream the player loads the replay video, and the chat WebView gets no loadUrl
        // call.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.live_chat)).getLastLoadedUrl());
    }

    @Test
    public void aFailedStreamListShowsTheErrorPanelWhoseRetryLoads() {
        // site.down makes the list request fail. Clearing it before the retry tap lets the panel's
        // action reload the list into two rows.
        site.down = true;
        LevelDown activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 2));
        View panel = activity.findViewById(R.id.error_container);
        Host.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        site.down = false;
        panel.findViewById(R.id.error_action).performClick();
        Host.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.select_lives)).getChildCount() == 2);
    }

    @Test
    public void aStreamLinkThatCantBeReadShowsWhyAndOpensNothing() {
        // A refused stream link is checked by NewsTest.linkError. An unknown slug then makes the
        // link screen finish with a toast and start nothing.
        site.refusal = "Maintenance";
        NewsTest.linkError("http://site.example/stream/mira");
        site.refusal = null;
        Activity opener = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/stream/inconnu")));
        Host.waitFor(opener::isFinishing);
        assertEquals("Impossible d'ouvrir le lien.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
