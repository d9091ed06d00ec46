/*
 * Robolectric tests of the news screens, run against the LevelDownSite test server. They cover the
 * main list's order and pull-to-refresh, the offline error panel and its retry, and a news page
 * with its pictures, share link and related news. They also cover opening a news from a link,
 * including links that fail. Each test edits site.data or the down and refusal flags before
 * acting, then waits on views with Host.waitFor instead of asserting at once. Host.next and
 * Host.started read what a click or link started, so they must come after that action.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.fenvara.leveldown.activities.NewsActivity;
import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * The site handle each test edits; its data, down and refusal fields decide what every API
     * call answers.
     */
    private LevelDownSite site;

    @Before
    public void setUp() {
        site = Host.site();
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException; an id missing from
     * parent gives a null view and a NullPointerException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNewsNewestFirstAndRefreshesOnPull() {
        // getNews on the site sorts news by created_at, largest first, so child 0 is the newest
        // entry, not the first in site.data.
        LevelDown activity = MainScreenTest.launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.select_news);
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Nouvelle saison de la ligue", text(list.getChildAt(0), R.id.news_title));
        // The preview is trimmed before comparing, so whitespace around the rendered text doesn't
        // fail the test.
        assertEquals("La ligue reprend lundi avec huit équipes.", text(list.getChildAt(0), R.id.news_preview).trim());
        assertEquals("Soirée rétro en live", text(list.getChildAt(2), R.id.news_title));

        // The copy is deep so that setting id, title and created_at below leaves entry 2
        // unchanged; adding entry 2 itself would put the same object in the array twice.
        JsonObject news = site.data.getAsJsonArray("news").get(2).getAsJsonObject().deepCopy();
        news.addProperty("id", 4);
        news.addProperty("title", "Annonce du jour");
        news.addProperty("created_at", 1459700000);
        site.data.getAsJsonArray("news").add(news);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_news);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh as a pull
        // would; this depends on that support-library field name.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waits for both conditions together: four rows alone could appear before the list is
        // re-sorted with the new entry at the top.
        Host.waitFor(() -> list.getChildCount() == 4 && text(list.getChildAt(0), R.id.news_title).equals("Annonce du jour"));
    }

    @Test
    public void offlineShowsTheErrorPanelWhoseRetryLoadsOnceOnline() {
        // Going offline before launch makes the first news load fail, so the error panel shows
        // with the internout text.
        Host.online(false);
        LevelDown activity = MainScreenTest.launch();
        View panel = activity.findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.internout), text(panel, R.id.error_msg));
        // A retry while still offline must leave the panel visible.
        panel.findViewById(R.id.error_action).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        Host.online(true);
        panel.findViewById(R.id.error_action).performClick();
        Host.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.select_news)).getChildCount() == 3);
        // Once the three rows have loaded after going back online, the panel is hidden.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void readsANewsWithItsPicturesSharesItAndOpensAnotherOne() {
        LevelDown main = MainScreenTest.launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.select_news);
        Host.waitFor(() -> list.getChildCount() == 3);
        // Row 1 is the second-newest news; the click goes on its news_content view, not on the row
        // itself.
        list.getChildAt(1).findViewById(R.id.news_content).performClick();
        NewsActivity activity = Host.next();

        assertEquals("Le festival des jeux indépendants revient", text(activity.getWindow().getDecorView(), R.id.new_title));
        // The expected date is built with the same pattern and the JVM's default zone and locale,
        // so the check holds in any time zone; the value is in milliseconds.
        String date = new SimpleDateFormat("dd/MM/yy 'à' HH'h'mm").format(new Date(1459512000000L));
        assertEquals("Par Fenvara le " + date + " | 17 commentaires | 1200 vues",
                text(activity.getWindow().getDecorView(), R.id.new_description));
        Spanned content = (Spanned) ((TextView) activity.findViewById(R.id.new_text)).getText();
        ImageSpan image = content.getSpans(0, content.length(), ImageSpan.class)[0];
        // Waits for the first ImageSpan's drawable to reach level 1, then for the header image to
        // be set, since both load after the page opens.
        Host.waitFor(() -> image.getDrawable().getLevel() == 1);
        Host.waitFor(() -> ((ImageView) activity.findViewById(R.id.new_header)).getDrawable() != null);

        activity.findViewById(R.id.new_share).performClick();
        // The share click starts a chooser, which wraps the real send intent in EXTRA_INTENT; the
        // text is the title, " - ", then the news link.
        Intent share = Host.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Le festival des jeux indépendants revient - http://news-site.example/news/festival-jeux-independants",
                share.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView others = (RecyclerView) activity.findViewById(R.id.select_news_plus);
        // The related list holds the two other news, newest first, so "Nouvelle saison de la
        // ligue" comes before the one opened next.
        Host.waitFor(() -> others.getChildCount() == 2);
        assertEquals("Nouvelle saison de la ligue", text(others.getChildAt(0), R.id.newsplus_title));
        others.getChildAt(1).performClick();
        NewsActivity other = Host.next();
        assertEquals("Soirée rétro en live", text(other.getWindow().getDecorView(), R.id.new_title));
    }

    @Test
    public void aNewsLinkOpensThatNews() {
        site.data.getAsJsonArray("news").get(1).getAsJsonObject().addProperty("username", "L'Ours");
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/news/nouvelle-saison-ligue")));
        NewsActivity activity = Host.next();
        assertEquals("Nouvelle saison de la ligue", text(activity.getWindow().getDecorView(), R.id.new_title));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.new_description).startsWith("Par L'Ours le "));
        assertNotNull(activity.findViewById(R.id.select_news_plus));
        // The related list excludes the opened news, which leaves two of the three.
        assertTrue(((RecyclerView) activity.findViewById(R.id.select_news_plus)).getAdapter().getItemCount() == 2);
    }

    /** Opens a link, waits for the error panel, and checks that nothing was opened. */
    static View linkError(String url) {
        // The link activity must stay open with its panel shown, and start no other activity, so
        // the panel's retry can still be used.
        Activity opener = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        View panel = opener.findViewById(R.id.error_container);
        Host.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(opener.isFinishing());
        return panel;
    }

    @Test
    public void aNewsLinkThatCantBeReadShowsWhyAndOpensNothing() {
        // With refusal set, every API call answers statut error with that text; the app is
        // expected to show its own generic message instead of the text.
        site.refusal = "Maintenance";
        assertEquals("Erreur :\r\nLe serveur ne répond pas correctement.",
                text(linkError("http://site.example/news/nouvelle-saison-ligue"), R.id.error_msg));

        site.refusal = null;
        // down makes every /api/ call answer HTTP 503, which must also end in the error panel.
        site.down = true;
        View panel = linkError("http://site.example/news/nouvelle-saison-ligue");
        // The site is back up before the retry, so the retry opens NewsActivity.
        site.down = false;
        panel.findViewById(R.id.error_action).performClick();
        assertEquals(NewsActivity.class.getName(), Host.started().getComponent().getClassName());

        // A slug that matches no news gives a toast and finishes the link activity, instead of
        // showing the panel.
        Activity opener = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/news/inconnue")));
        Host.waitFor(opener::isFinishing);
        assertEquals("Impossible d'ouvrir le lien.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
