package mx.talrilix.run;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mx.talrilix.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in server, opens the app from its launcher under Robolectric, writes a
 * PNG of the screen (target/screen.png) and prints the screen's texts. -Dsteps="type:ID=TEXT;tap:TEXT;..." types into
 * the EditText with that id name and taps the view that shows that text, following each Activity that opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("talrilix.port", 0));
        System.setProperty("talrilix.server", server.url());
        // As on a device without a Custom Tabs browser (Robolectric would bind it with a null component name).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        startProviders();
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity activity = open(launch);
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.startsWith("type:")) {
                    String[] kv = step.substring(5).split("=", 2);
                    int id = activity.getResources().getIdentifier(kv[0], "id", pkg);
                    ((EditText) activity.findViewById(id)).setText(kv[1]);
                } else if (step.startsWith("tap:")) {
                    View view = find(activity.getWindow().getDecorView(), step.substring(4));
                    while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                    view.performClick();
                    idle();
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    // The app's own screens open; a permission request or another app's page leaves this one shown.
                    if (next != null && next.getComponent() != null) {
                        activity = open(next);
                        idle();
                    }
                }
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // The first drawing starts the layout animations (the home list's), whose clock stands still here: they are
            // ended before the second, which shows the screen as they leave it.
            root.draw(new Canvas(bitmap));
            endAnimations(root);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screen", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
            print(root);
        } finally {
            server.stop();
        }
    }

    /** Creates each content provider that the app's manifest declares, as Android does at start (Robolectric creates none). */
    public static void startProviders() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
