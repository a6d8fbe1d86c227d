/*
 * Starts BootModeSelector after AppConfig is initialised, then reads the chooser it shows as the
 * latest alert dialog. The test checks that the first item is production_dot_aws, and that tapping
 * item 0 finishes with RESULT_OK and a bootMode extra of 0.
 */
package jp.obtarel.dot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralnevan.android.sphybrid.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The internal builds' boot-mode screen lists the modes and answers the chosen index. */
@RunWith(RobolectricTestRunner.class)
public class BootModeSelectorTest {

    @Test
    public void choosingAModeAnswersItsIndex() {
        // AppConfig is initialised first, with a separate plain activity as its context, so it is
        // ready before the selector's setup runs.
        AppConfig.init(Robolectric.buildActivity(Activity.class).setup().get());
        BootModeSelector selector = Robolectric.buildActivity(BootModeSelector.class).setup().get();

        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("production_dot_aws", shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The default of -1 keeps a missing extra from reading as index 0.
        assertEquals(0, shadowOf(selector).getResultIntent().getIntExtra("bootMode", -1));
    }
}
