/*
 * Builds ExampleActivity under Robolectric, runs its screenHelpers and checks the hidden action
 * bar, the status bar colour, the three spinner entries, the toast, a drawable lookup and the
 * parsing of a transparent colour.
 */
package stone.utils;

import android.graphics.Color;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stone.example.ExampleActivity;
import stone.example.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesJobTest {

    @Test
    public void screenHelpersOnAnAppCompatActivity() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.screenHelpers();
        // Idling the main looper runs work posted during screenHelpers, such as the toast, before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(Color.parseColor("#CC1B5E20"), activity.getWindow().getStatusBarColor());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.instalments)).getAdapter().getCount());
        assertEquals("Operacao concluida", ShadowToast.getTextOfLatestToast());
        assertNotNull(new Utilities(activity).getDrawable(R.drawable.card));
        // The expected alpha 0D (13 of 255) goes in front of the six RGB digits.
        assertEquals("#0D00FF00", Utilities.COLORS.parseToTransparentColor(5, "00FF00"));
    }
}
