/*
 * Launches the launcher activity with plain Robolectric and no server. It checks that the
 * application has set paypalMetadataId, that the two images carry drawables, and that tapping
 * bComenzar starts LoginWizzActivity.
 */
package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void launcherShowsItsLayoutAndComenzarOpensLoginWithoutAccount() {
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // before the assertions.
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertNotNull(TalriLixApplication.paypalMetadataId);
        assertNotNull(((ImageView) activity.findViewById(R.id.carro)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.globito)).getDrawable());

        LinearLayout comenzar = activity.findViewById(R.id.bComenzar);
        comenzar.performClick();

        // getNextStartedActivity returns the intent that the click started, without launching it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWizzActivity.class.getName(), next.getComponent().getClassName());
    }
}
