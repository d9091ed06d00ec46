package fr.fenvara.leveldown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: the launcher intent, or the VIEW intent of -Durl=..., then
 * the activities it goes on to, and what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.site();
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("fr.fenvara.leveldown")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity shown = Host.start(intent);
        for (int i = 0; i < 3; i++) {
            Host.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                shown = Host.start(next);
        }
        System.out.println("== " + shown.getClass().getSimpleName() + ": " + shown.getTitle() + "\n" + Host.screen(shown.getWindow().getDecorView()));
    }
}
