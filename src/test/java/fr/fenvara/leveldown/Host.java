package fr.fenvara.leveldown;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import site.LevelDownSite;

/** Does the host's part under Robolectric: the site stand-in, the main looper, started activities. */
public class Host {

    /**
     * The site stand-in up with its own data, the device on Wi-Fi, and a new Picasso: the old one
     * outlives the test, and a load whose end was dropped with the test's loopers would hold back
     * every later load of the same picture.
     */
    public static LevelDownSite site() {
        online(true);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        try {
            return LevelDownSite.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void online(boolean on) {
        NetworkInfo wifi = null;
        if (on) {
            wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        }
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** The app as it is once Fenvara has logged in. */
    public static void logIn(String password) {
        new User(RuntimeEnvironment.getApplication())
                .regist("{\"id\":1,\"username\":\"Fenvara\",\"avatar\":null}", password);
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds. The clock
     * moves on with real time, so delayed messages (Picasso's batches) come due.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, so replies that are going to arrive have arrived. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts an intent as Android would: the activity it resolves to, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        if (intent.getComponent() == null)
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).getComponentInfo().getComponentName());
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next intent the app started an activity with, once there is one. */
    public static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the app started, created and resumed. */
    public static <T extends Activity> T next() {
        return start(started());
    }

    /** The visible texts of a view tree, one line each, behind their view ids. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        if (!view.isShown())
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(screen(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
