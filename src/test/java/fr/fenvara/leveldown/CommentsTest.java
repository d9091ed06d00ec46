/*
 * Robolectric tests of a news's comments screen, each run against a LevelDownSite started by
 * Host.site() before the test. Each test opens a news by its link, takes the activity that link
 * starts, taps its comments button and takes the comments activity that follows. The tests check
 * the fifteen-per-page listing and page spinner, the login and empty-message checks before
 * posting, and the error panel shown when the reply is refused.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.fenvara.leveldown.activities.NewsCommentsActivity;
import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private LevelDownSite site;

    @Before
    public void setUp() {
        site = Host.site();
    }

    /** The comments of a news, opened from its link and its comments button. */
    private NewsCommentsActivity comments(String slug, Runnable beforeTap) {
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/news/" + slug)));
        View button = Host.next().findViewById(R.id.new_comments);
        // Runs after the news screen is shown and before the tap, so a test can change the site's
        // data between the news load and the comments load.
        beforeTap.run();
        button.performClick();
        return Host.next();
    }

    private static int shown(NewsCommentsActivity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.select_news_comments)).getAdapter();
        // The value -1 tells "no adapter yet" apart from an empty list, so waitFor keeps polling
        // until the reply has been bound.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static void write(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comments_write)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the send request and its reply go through before the caller reads the latest
        // toast.
        Host.settle();
    }

    @Test
    public void listsFifteenCommentsAPageAndThePageSpinnerTurnsThem() {
        NewsCommentsActivity activity = comments("festival-jeux-independants", () -> {});
        // This news needs two pages: 15 rows on page one and, as checked below, 2 on page two.
        Host.waitFor(() -> shown(activity) == 15);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_news_comments);
        Spinner pager = (Spinner) toolbar.getMenu().findItem(R.id.menu_pager).getActionView();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Page 2", pager.getAdapter().getItem(1));
        // Selecting the second spinner entry requests page two, whose two rows replace the
        // fifteen.
        pager.setSelection(1);
        Host.waitFor(() -> shown(activity) == 2);
    }

    @Test
    public void writingNeedsALoginAndAMessageThenShowsTheFirstComment() {
        NewsCommentsActivity activity = comments("soiree-retro-live", () -> {});
        activity.findViewById(R.id.new_comments_add).performClick();
        // Without a stored login, tapping add shows login_first instead of the writing dialog.
        assertEquals(activity.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());

        Host.logIn("level@down 1");
        activity.findViewById(R.id.new_comments_add).performClick();
        // An empty message is turned down with error_miss.
        write("");
        assertEquals(activity.getString(R.string.error_miss), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.new_comments_add).performClick();
        write("Je serai de la soirée !");
        Host.waitFor(() -> shown(activity) == 1);
        assertEquals("Commentaire publié avec succès !", ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.select_news_comments);
        assertEquals("Je serai de la soirée !", NewsTest.text(list.getChildAt(0), R.id.news_comments_message));
        // The post also reached the site's stored data, whose comments array now holds 18 entries.
        assertEquals(18, site.data.getAsJsonArray("comments").size());
    }

    @Test
    public void aRefusedReplyShowsTheServerErrorPanel() {
        // Removing the first news after the news screen loaded makes the comments request get a
        // reply the app refuses.
        NewsCommentsActivity activity = comments("festival-jeux-independants", () -> site.data.getAsJsonArray("news").remove(0));
        View panel = activity.findViewById(R.id.error_container);
        Host.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // The panel text keeps a CR LF between the label and the message.
        assertEquals("Erreur :\r\nLe serveur ne répond pas correctement.", NewsTest.text(panel, R.id.error_msg));
    }
}
