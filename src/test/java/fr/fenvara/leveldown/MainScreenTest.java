/*
 * Robolectric tests of the main activity LevelDown. They cover the launcher start with its
 * toolbar, five-row drawer and news list, the first section picked by the Frag extra, the heroes
 * and help sections, the update dialog driven by the site's version, and push registration. Each
 * test starts Host.site() first. launch(), drawer() and text() are shared with MemberTest.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.fenvara.leveldown.fragments.AideFragment;
import fr.fenvara.leveldown.fragments.HerosFragment;
import fr.fenvara.leveldown.fragments.LivesFragment;
import fr.fenvara.leveldown.fragments.NewsFragment;
import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private LevelDownSite site;

    @Before
    public void setUp() {
        site = Host.site();
    }

    static LevelDown launch() {
        // An implicit launcher intent that Host.start resolves through the package manager, so the
        // manifest's launcher entry is what starts.
        return Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("fr.fenvara.leveldown"));
    }

    static RecyclerView drawer(LevelDown activity) {
        // The drawer fragment's root view is the RecyclerView itself, so getView is cast directly.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    static TextView text(RecyclerView list, int row, int id) {
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    @Test
    public void startsWithToolbarDrawerAndNewsThenSwapsSections() {
        LevelDown activity = launch();
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        RecyclerView drawer = drawer(activity);
        // The login row comes first and the four sections follow, so row 2 is lives, row 3 heroes
        // and row 4 help.
        assertEquals(5, drawer.getChildCount());
        String[] rows = {"CONNEXION", "ACTUALITÉS", "LIVES", "HÉROS", "AIDE"};
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], text(drawer, i, R.id.navigation_text).getText().toString());
        // News is the default section, and its list fills with three rows from the site data.
        Host.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.select_news)).getChildCount() == 3);

        drawer.getChildAt(2).findViewById(R.id.navigation_content_frame).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LivesFragment);
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void aScrolledDrawerHighlightsTheTappedRow() {
        RecyclerView drawer = drawer(launch());
        drawer.scrollToPosition(4);
        // settle lets the scroll lay out row 4 before its view holder is looked up.
        Host.settle();
        View row = drawer.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.navigation_content_frame);
        row.performClick();
        // After the tap, the row's background is a ColorDrawable of primary_dark.
        assertEquals(drawer.getResources().getColor(R.color.primary_dark), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void fragExtraPicksTheFirstSection() {
        LevelDown activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 3));
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HerosFragment);
    }

    @Test
    public void herosAreRankedByXpWithPaddedNumbersAndLevels() {
        LevelDown activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 3));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.select_heros);
        Host.waitFor(() -> list.getChildCount() == 3);
        // The position is left-padded to five characters, so 1 reads as four spaces then 1.
        assertEquals("    1", text(list, 0, R.id.heros_pos).getText().toString());
        assertEquals("Mira", text(list, 0, R.id.heros_title).getText().toString());
        assertEquals("Mythe", text(list, 0, R.id.heros_rank).getText().toString());
        // The level is shown after Niv as it comes, so a negative value reads Niv -23.
        assertEquals("Niv -23", text(list, 0, R.id.heros_level).getText().toString());
        assertEquals("Kador", text(list, 2, R.id.heros_title).getText().toString());
    }

    @Test
    public void aRefusedHerosListShowsTheErrorPanelEvenOnceLeft() {
        site.refusal = "Maintenance";
        LevelDown activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 3));
        View panel = activity.findViewById(R.id.container).findViewById(R.id.error_container);
        Host.waitFor(() -> panel.getVisibility() == View.VISIBLE);

        LevelDown left;
        // The activity is created and the news row tapped while this lock is held.
        // executePendingTransactions finishes the swap before the lock is released.
        synchronized (site) { // the site answers once the heroes are left
            left = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 3));
            drawer(left).getChildAt(1).findViewById(R.id.navigation_content_frame).performClick();
            left.getSupportFragmentManager().executePendingTransactions();
        }
        // settle lets the late heroes reply arrive after the swap, and the container must still
        // hold the news section.
        Host.settle();
        assertTrue(left.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFragment);
    }

    @Test
    public void helpShowsItsTextsWithEveryImageLoaded() {
        LevelDown activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), LevelDown.class).putExtra("Frag", 4));
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AideFragment);
        int[] texts = {R.id.aide_xptext, R.id.aide_pvtext, R.id.aide_sanctionstext, R.id.aide_infostext};
        int images = 0;
        for (int id : texts) {
            CharSequence text = ((TextView) activity.findViewById(id)).getText();
            assertTrue(text.length() > 0);
            for (ImageSpan span : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)) {
                Drawable image = span.getDrawable();
                // LoadImage sets the level to 1 only once a bitmap arrived, so this waits for each
                // picture to load.
                Host.waitFor(() -> image.getLevel() == 1);
                images++;
            }
        }
        // The four help texts carry five image spans between them.
        assertEquals(5, images);
    }

    @Test
    public void anotherVersionOnTheSiteShowsTheUpdateDialog() {
        // Version 7 makes the site report another version. The dialog's positive button then
        // starts an intent for the app page.
        site.data.getAsJsonObject("version").addProperty("version", 7);
        launch();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mise à jour disponible", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://site.example/app", Host.started().getDataString());
    }

    @Test
    public void theAppsOwnVersionShowsNoDialog() {
        launch();
        Host.settle();
        // settle gives the version check time to answer; with the site's version unchanged, no
        // dialog is ever created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registersForPushAndSendsTheStoredIdAgainOnTheNextStart() {
        launch();
        // The first start registers and sends an id that is also stored under registration_id in
        // the LevelDown preferences. Clearing the site's list and launching again shows the stored
        // id is sent once more.
        Host.waitFor(() -> site.devices.size() == 1);
        String id = RuntimeEnvironment.getApplication().getSharedPreferences("LevelDown", Context.MODE_PRIVATE)
                .getString("registration_id", "");
        assertTrue(site.devices.contains(id));
        site.devices.clear();
        launch();
        Host.waitFor(() -> site.devices.contains(id));
    }
}
