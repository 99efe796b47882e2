/*
 * Runs the app's start and reports what it reached. It first sets up the backend from system
 * properties, then launches MainActivity and waits until one of three outcomes appears: six tabs,
 * a dialog, or a finishing activity. A redirect or a dialog ends the run after one line. Otherwise
 * it prints the tabs and the first wallpapers of page 1. It then waits for the thumbnails and
 * their fade-in, and saves a screenshot only under native graphics.
 */
package com.albelio.new_wallpapers4k;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelio.new_wallpapers4k.adapters.PageAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (see README): the stub backend, then the app as a device starts it, MyApplication from
 * the manifest and MainActivity. Prints what the main screen shows and saves a screenshot to
 * target/main-screen.png. -Dbackend=off starts no backend (the failure dialog shows),
 * -Dredirect=PACKAGE makes the backend ask for a redirect.
 */
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Only the exact value "off" stops it; any other value leaves the backend running.
        if ("off".equals(System.getProperty("backend"))) backend.stop();
        String redirect = System.getProperty("redirect", "");
        // Without -Dredirect this writes an empty string, replacing whatever backend.json held for
        // this key.
        backend.settings().addProperty("blockAndRedirectPackageName", redirect);

        MainActivity activity = launch(MainActivity.class, null);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Covers all three ways the start can end. The checks below take them in order: finishing
        // first, then a dialog, then tabs.
        waitFor("the answer", () -> tabs.getTabCount() == 6 || ShadowDialog.getLatestDialog() != null || activity.isFinishing());
        if (activity.isFinishing()) {
            System.out.println("The app redirected to " + shadowOf(activity).getNextStartedActivity() + " and finished.");
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed falls through to the tab listing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
            return;
        }
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is put in brackets, as in "Tabs: A [B] C". Each tab's custom view
            // is read as a TextView.
            titles.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(((TextView) tabs.getTabAt(i).getCustomView()).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(titles);
        RecyclerView grid = page(activity, 1);
        waitFor("the NEW tab", () -> grid.getAdapter().getItemCount() > 0);
        System.out.println("NEW tab, " + grid.getAdapter().getItemCount() + " wallpapers; the first:");
        // Prints at most six entries, bounded by the rows laid out rather than by the adapter's
        // count.
        for (int i = 0; i < Math.min(6, grid.getChildCount()); i++) {
            System.out.println("  wallpaper " + ((PageAdapter) grid.getAdapter()).getList().get(i).getId() + ": " + label(grid, i).getText());
        }
        // Lets the thumbnails arrive, then the host's clock run past their fade-in.
        Drawable placeholder = ((PageAdapter) grid.getAdapter()).getPlaceholder();
        waitFor("the thumbnails", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // A thumbnail still showing the adapter's placeholder means its image has not
                // arrived, so the wait goes on.
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.image_view_thumbnail)).getDrawable() == placeholder) return false;
            }
            return true;
        });
        long shown = SystemClock.uptimeMillis();
        // With shown at 10000, this waits until the clock reads 10501 or more.
        waitFor("the fade-in", () -> SystemClock.uptimeMillis() > shown + 500);
        // Drawing yields real pixels only in native graphics mode, so other modes skip the
        // screenshot.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. The stream is closed by
            // try-with-resources even if compress throws.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } else {
            System.out.println("No screenshot: this run has no native graphics.");
        }
    }
}
