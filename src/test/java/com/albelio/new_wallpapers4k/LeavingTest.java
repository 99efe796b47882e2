/*
 * Checks what back does on the main screen as Preferences.exitDialogCounter grows: the first
 * presses show the rate dialog, later ones the exit dialog of recommended apps, and with no exit
 * messages back simply finishes. The dialog helper pumps the looper until the DialogFragment with
 * the tag exists and has built its dialog.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;

public class LeavingTest extends AppTest {

    static AlertDialog dialog(MainActivity activity, String tag) {
        waitFor(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theFirstThreeBackPressesAskForARating() {
        MainActivity activity = startMain();
        activity.onBackPressed();
        AlertDialog rate = dialog(activity, "rateAppDialog");
        // One back press from a fresh start leaves the counter at 2.
        assertEquals(2, Preferences.INSTANCE.getExitDialogCounter());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the store page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The store address is built from the app's package name.
        assertEquals(Uri.parse("market://details?id=com.albelio.new_wallpapers4k"), shadowOf(activity).getNextStartedActivity().getData());

        activity.onBackPressed();
        // The second press must show a new dialog instance under the same tag.
        waitFor("the second dialog", () -> dialog(activity, "rateAppDialog") != rate);
        dialog(activity, "rateAppDialog").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the dialog closed", () -> activity.getSupportFragmentManager().findFragmentByTag("rateAppDialog") == null);
        // The third press still doesn't leave; it brings the counter to 4, the value the next test
        // starts from.
        activity.onBackPressed();
        assertEquals(4, Preferences.INSTANCE.getExitDialogCounter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thenBackShowsTheRecommendedAppsAndLeaves() {
        // A counter of 4 goes straight to the exit path.
        Preferences.INSTANCE.setExitDialogCounter(4);
        MainActivity activity = startMain();
        waitFor("the exit messages", () -> activity.getExitMessages$new_wallpapers4k() != null);
        // Start-up must ask polecane.php for country us, counter 1 and the Settings.Secure device
        // id; on failure the message lists every request made.
        assertTrue(backend.requests.toString(), backend.requests.contains("polecane.php?kraj=us&licznik=1&gid=device-1"));
        activity.onBackPressed();
        AlertDialog exit = dialog(activity, "exitDialog");
        // Showing the exit dialog fetches the messages a second time.
        waitFor("the messages loaded again", () -> requests("polecane.php") == 2);

        // AlertDialog's custom frame holds the dialog's list, with one ImageView for each of the
        // stub's two messages.
        LinearLayout messages = (LinearLayout) ((ViewGroup) exit.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(2, messages.getChildCount());
        ImageView first = (ImageView) messages.getChildAt(0);
        waitFor("its image", () -> first.getDrawable() != null);
        first.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.recommended.one"), shadowOf(activity).getNextStartedActivity().getData());

        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the app to leave", activity::isFinishing);
    }

    @Test
    public void withoutExitMessagesBackFinishes() {
        Preferences.INSTANCE.setExitDialogCounter(4);
        MainActivity activity = startMain();
        // With the messages cleared, back must finish at once without showing a dialog.
        activity.setExitMessages$new_wallpapers4k(null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
