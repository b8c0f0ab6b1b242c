/*
 * The start command (README): starts the stub server on loopback, starts WelcomeActivity in
 * Robolectric as the launcher does, lets it load and open MainActivity, prints what the main
 * screen shows and which screen each entry opens, then stops the server.
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scs.app.MainActivity;
import scs.app.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("scs.host", "http://127.0.0.1:" + server.getPort() + "/scs");
        System.setProperty("scs.geoconv", "http://127.0.0.1:" + server.getPort() + "/geoconv/v1/?");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = nextStarted(app);
        System.out.println("WelcomeActivity opened " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("The main screen shows:");
        show((ViewGroup) main.findViewById(android.R.id.content), app);
    }

    private static void show(ViewGroup group, Application app) throws InterruptedException {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                show((ViewGroup) v, app);
            } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                String text = "  " + ((TextView) v).getText();
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    text += "  -> opens " + nextStarted(app).getComponent().getShortClassName();
                }
                System.out.println(text);
            }
        }
    }

    private static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        throw new IllegalStateException("no screen was opened; is the stub server reachable?");
    }
}
