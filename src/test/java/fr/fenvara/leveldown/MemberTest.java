/*
 * Robolectric tests of logging in, the stored-login check, logging out and profile changes, all
 * reached through drawer row 0 of a freshly launched LevelDown. Host.logIn stores Fenvara with a
 * given password; the site accepts level@down 1, so other passwords exercise refusal. Each test
 * waits for the container to hold LoginFragment, CheckLogin or ProfilFragment. Results are read
 * from toasts, the stored User and the site's data.
 */
package fr.fenvara.leveldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fr.fenvara.leveldown.fragments.CheckLogin;
import fr.fenvara.leveldown.fragments.LoginFragment;
import fr.fenvara.leveldown.fragments.ProfilFragment;
import site.LevelDownSite;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    private LevelDownSite site;
    /**
     * Set by tapRowZero or by the background test, and read by every helper that looks up views.
     */
    private LevelDown activity;

    @Before
    public void setUp() {
        site = Host.site();
    }

    private User user() {
        return new User(RuntimeEnvironment.getApplication());
    }

    private void waitForSection(Class<? extends Fragment> type) {
        // Sections load asynchronously, so the container is polled until it holds a fragment of
        // the given type.
        Host.waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
    }

    /** Starts the app and taps the drawer's row 0, in whichever form it shows. */
    private void tapRowZero() {
        activity = MainScreenTest.launch();
        View row = MainScreenTest.drawer(activity).getChildAt(0);
        View profile = row.findViewById(R.id.navigation_content_frame_profile);
        (profile.getVisibility() == View.VISIBLE ? profile : row.findViewById(R.id.navigation_content_frame)).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void waitForToast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsInWithTheSitesAnswer() {
        tapRowZero();
        waitForSection(LoginFragment.class);
        activity.findViewById(R.id.login_go).performClick();
        // An empty form is rejected with error_miss.
        assertEquals(activity.getString(R.string.error_miss), ShadowToast.getTextOfLatestToast());

        type(R.id.login_username, "Fenvara");
        type(R.id.login_password, "level@down");
        activity.findViewById(R.id.login_go).performClick();
        waitForToast("Pseudo ou mot de passe incorrect.");
        // A wrong password leaves no login stored.
        assertFalse(user().isLogged());

        type(R.id.login_password, "level@down 1");
        activity.findViewById(R.id.login_go).performClick();
        waitForToast("Salut Fenvara ! :D");
        // On success the activity finishes and restarts LevelDown, and the stored User holds id 1
        // and the password as typed.
        assertTrue(activity.isFinishing());
        assertEquals("1", user().getId());
        assertEquals("level@down 1", user().getPassword());
        assertEquals(LevelDown.class.getName(), Host.started().getComponent().getClassName());
    }

    @Test
    public void theStoredLoginOpensTheProfileAndKeepsThePasswordAsTyped() {
        Host.logIn("level@down 1");
        // Two starts in a row: each must open the profile, and the check must leave the stored
        // password unchanged.
        for (int start = 0; start < 2; start++) {
            tapRowZero();
            assertEquals("Fenvara", NewsTest.text(MainScreenTest.drawer(activity).getChildAt(0), R.id.navigation_profile_text));
            waitForSection(ProfilFragment.class);
            assertEquals("level@down 1", user().getPassword());
        }
    }

    @Test
    public void aRefusedStoredLoginGoesBackToTheLoginForm() {
        // The site refuses this stored password, so the check drops the login and goes back to the
        // form with the site's message.
        Host.logIn("old password");
        tapRowZero();
        waitForSection(LoginFragment.class);
        assertEquals("Pseudo ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(user().isLogged());
    }

    @Test
    public void aFailedStoredLoginCheckShowsTheErrorPanelWhoseRetryOpensTheProfile() {
        Host.logIn("level@down 1");
        // With the site down, the check itself fails and CheckLogin shows its error panel;
        // retrying once the site is back up opens the profile.
        site.down = true;
        tapRowZero();
        waitForSection(CheckLogin.class);
        View panel = activity.findViewById(R.id.container).findViewById(R.id.error_container);
        Host.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        site.down = false;
        panel.findViewById(R.id.error_action).performClick();
        waitForSection(ProfilFragment.class);
    }

    @Test
    public void aStoredLoginCheckAnsweredInTheBackgroundShowsTheProfileOnReturn() {
        Host.logIn("level@down 1");
        // Built directly rather than through launch, so the controller can pause, save and stop
        // the activity while the check is in flight.
        ActivityController<LevelDown> controller = Robolectric.buildActivity(LevelDown.class).setup();
        activity = controller.get();
        MainScreenTest.drawer(activity).getChildAt(0).findViewById(R.id.navigation_content_frame_profile).performClick();
        // The reply arrives during settle while the activity is stopped. The profile must appear
        // once the activity is started and resumed again.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Host.settle();
        controller.start().resume();
        waitForSection(ProfilFragment.class);
    }

    /**
     * Shared start for the profile tests: logged in with the accepted password and on the profile
     * section.
     */
    private void profile() {
        Host.logIn("level@down 1");
        tapRowZero();
        waitForSection(ProfilFragment.class);
    }

    @Test
    public void logsOut() {
        profile();
        activity.findViewById(R.id.profile_logout).performClick();
        // Logging out says goodbye by username, clears the stored login and restarts LevelDown.
        assertEquals("Au revoir Fenvara :(", ShadowToast.getTextOfLatestToast());
        assertFalse(user().isLogged());
        assertTrue(activity.isFinishing());
        assertEquals(LevelDown.class.getName(), Host.started().getComponent().getClassName());
    }

    private void changePassword(String actual, String next, String confirm) {
        type(R.id.profile_newpassactual, actual);
        type(R.id.profile_newpass, next);
        type(R.id.profile_newpassconfirm, confirm);
        activity.findViewById(R.id.profile_modifpass).performClick();
    }

    @Test
    public void changesThePasswordOnceTheFieldsAgree() {
        profile();
        // The checks run in this order: empty fields give error_miss, a current password unlike
        // the stored one gives error_pass_actual, and a confirmation unlike the new password gives
        // error_pass_confirm.
        changePassword("level@down 1", "", "");
        assertEquals(activity.getString(R.string.error_miss), ShadowToast.getTextOfLatestToast());
        changePassword("wrong", "neuf", "neuf");
        assertEquals(activity.getString(R.string.error_pass_actual), ShadowToast.getTextOfLatestToast());
        changePassword("level@down 1", "neuf", "nouveau");
        assertEquals(activity.getString(R.string.error_pass_confirm), ShadowToast.getTextOfLatestToast());

        changePassword("level@down 1", "neuf", "neuf");
        // Once changed, the new-password field is cleared, and both the stored password and the
        // site's first member record hold neuf.
        waitForToast("Mot de passe modifié.");
        assertEquals("", ((EditText) activity.findViewById(R.id.profile_newpass)).getText().toString());
        assertEquals("neuf", user().getPassword());
        assertEquals("neuf", site.data.getAsJsonArray("members").get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void changesTheAvatarFromThePickedPicture() throws Exception {
        profile();
        activity.findViewById(R.id.profile_pp).performClick();
        // The chooser intent's result is faked with RESULT_OK and the URI of a PNG copied to a
        // temp file.
        Intent chooser = Host.started();
        File picture = File.createTempFile("picked", ".png");
        Files.copy(Path.of("stubs/server/dist/cavatar.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // After the upload the app restarts LevelDown on section 0, and the site holds the big
        // avatar named after member id 1.
        Intent restart = Host.started();
        assertEquals(0, restart.getIntExtra("Frag", -1));
        assertTrue(site.uploads.get("/dist/avatars/1_big.png").length > 0);
        assertTrue(activity.isFinishing());
    }
}
