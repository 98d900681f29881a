package mx.talrilix.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mx.talrilix.app.Database.WizzRoomDB;
import mx.talrilix.run.Launcher;
import mx.talrilix.server.StandInServer;
import mx.talrilix.service.Volley.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tests against the stand-in server: a fresh server on a free port for each test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The app's Room database stays open for the whole run. Its user-info table is read as one row, so rows an earlier
        // test's account left would stand for this test's account (a logout would have cleared them).
        Thread clear = new Thread(() -> WizzRoomDB.Companion.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getWritableDatabase().execSQL("DELETE FROM UserInfo"));
        clear.start();
        clear.join();
        server = StandInServer.start(0);
        System.setProperty("talrilix.server", server.url());
        // Robolectric binds any service, Custom Tabs' too, with a null component name; as on a device without a
        // Custom Tabs browser, that service can't be bound here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        Launcher.startProviders();
    }

    @After
    public void stopServer() {
        // Requests still in flight would answer into the next test.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
        // Screens left alive would observe the process-wide Room database in the next test.
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the test
            }
        }
        launched.clear();
        StandInServer.paymentsApproved = false;
        server.stop();
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not reached");
    }

    /** Lets pending replies arrive for a moment, for checks that nothing (more) happens. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits, as a user would, for the home screen's first answers before leaving it: its hotspot set-up comes last. */
    protected void homeLoaded() {
        waitUntil(() -> server.received.contains("POST /main-api/hotspot/configuration"));
        settle();
    }

    /** Taps the view that shows that text, as a user does (its android:onClick handler runs). */
    protected static void tapShown(Activity activity, String label) {
        android.view.View view = shownWithText(activity.getWindow().getDecorView(), label);
        if (view == null) throw new AssertionError("nothing shows " + label);
        view.performClick();
    }

    private static android.view.View shownWithText(android.view.View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label) && view.isShown()) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = shownWithText(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginWizzActivity as a user would and returns the screen it opens (MainContainer). */
    protected Intent logIn(String user, String password) {
        LoginWizzActivity login = launch(LoginWizzActivity.class);
        type(login, R.id.edUser, user);
        type(login, R.id.editpass, password);
        login.clickIniciarSesion(new android.view.View(login));
        waitUntil(() -> TalriLixApplication.Companion.getCuenta() != null && login.isFinishing());
        return started(login);
    }

    /** The next activity that the activity started (permission requests skipped), or null. */
    protected static Intent started(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    protected Intent logInAna() {
        return logIn("ana.lopez@example.com", "Secreta123");
    }
}
