/*
 * Covers MainActivity's start-up against the test backend: the first "serwery.php" request and six
 * tabs, the "No Internet connection" dialog and its retry, and connectivity broadcasts. It also
 * covers server choice with the ping diagnostics, a package redirect, and the exit count sent with
 * the next start. Two static helpers support the tests: one checks the latest dialog's title, the
 * other sends a connectivity-change broadcast carrying a built NetworkInfo.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.WallpaperBackend;

public class MainScreenTest extends AppTest {

    /**
     * True only when a dialog exists, is showing, and its AlertDialog title reads "No Internet
     * connection". The null check covers the time before any dialog has appeared.
     */
    static boolean noInternetDialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && "No Internet connection".equals(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /**
     * CONNECTED maps to the CONNECTED detailed state and any other state to DISCONNECTED. The
     * Wi-Fi NetworkInfo goes out in the broadcast's EXTRA_NETWORK_INFO, sent through the
     * application context.
     */
    static void broadcast(NetworkInfo.State state) {
        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void startShowsSixTabsWithTheNewTabFilledFromTheBackend() {
        MainActivity activity = startMain();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The very first request is the server list. Its query carries the test screen's 320 by
        // 470 size and 160 density.
        assertEquals("serwery.php?width=320&height=470&ppi=160&jezyk=US&wejsc=1", backend.requests.get(0));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        // Tab titles are custom TextViews, not the tabs' own text.
        assertEquals("Top downloaded", ((TextView) tabs.getTabAt(3).getCustomView()).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView grid = page(activity, 1);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("2026-12-15", label(grid, 0).getText().toString());
    }

    @Test
    public void aFailedStartShowsTheDialogWhoseTryAgainLoadsTheTabs() throws Exception {
        // The port is kept so the restarted backend listens on the address the app already uses.
        int port = backend.port();
        backend.stop();
        MainActivity activity = launch(MainActivity.class, null);
        waitFor("the dialog", MainScreenTest::noInternetDialogShows);
        backend = new WallpaperBackend(port).start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        waitFor("the tabs", () -> tabs.getTabCount() == 6);
    }

    @Test
    public void aStartWithTheNetworkOffShowsTheDialog() {
        setOnline(false);
        launch(MainActivity.class, null);
        waitFor("the dialog", MainScreenTest::noInternetDialogShows);
        // When the start happens offline, no request at all should reach the backend.
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void connectivityLostShowsTheDialogAndRegainedFetchesAgain() {
        startMain();
        // A destroyed screen (here the first one) no longer hears of connectivity.
        destroyActivities();
        startMain();
        broadcast(NetworkInfo.State.DISCONNECTED);
        waitFor("the dialog", MainScreenTest::noInternetDialogShows);
        // Request count while disconnected, the baseline for the reconnect.
        long before = requests("serwery.php");
        broadcast(NetworkInfo.State.CONNECTED);
        waitFor("the new request", () -> requests("serwery.php") > before);
        // After a half-second pause, exactly one more request is expected. So only the live screen
        // refetches, and the destroyed first one does not.
        long start = System.currentTimeMillis();
        waitFor("any other request", () -> System.currentTimeMillis() - start > 500);
        assertEquals(before + 1, requests("serwery.php"));
    }

    @Test
    public void theFastestServerThatAnswersBecomesTheServerAndTheDiagnosticsShowItsPing() throws Exception {
        MainActivity activity = startMain();
        // The chosen server must be one of Config's listed servers, picked once pings have come
        // back.
        waitFor("the fastest server", () -> Config.INSTANCE.getServers().contains(Config.INSTANCE.getServer()));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Five selections of the already selected tab bring up the diagnostics toast. It shows the
        // current server's address and each server's ping, with localhost first at 0.
        for (int i = 0; i < 5; i++) tabs.getTabAt(1).select();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Current server: " + Config.INSTANCE.getServer().adres + "\nDiagnostic\nlocalhost with ping: 0."));
        assertTrue(toast, toast.contains("\n" + WallpaperBackend.machineName() + " with ping: "));
    }

    @Test
    public void aRedirectOpensThePackageStorePageAndFinishes() {
        // With this setting the activity must open the store page for that package and finish
        // itself.
        backend.settings().addProperty("blockAndRedirectPackageName", "com.example.other");
        MainActivity activity = launch(MainActivity.class, null);
        waitFor("the redirect", activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.other"), intent.getData());
    }

    @Test
    public void eachDestroyCountsAndTheNextStartSendsTheCount() throws Exception {
        startMain();
        destroyActivities();
        // The count is already 2 after one start followed by destroyActivities.
        assertEquals(2, Preferences.INSTANCE.getExitCount());
        // Cleared so that findFirst returns the request of the new start, which must end in
        // "&wejsc=2".
        backend.requests.clear();
        MainActivity again = startMain();
        assertFalse(again.isFinishing());
        String initial = backend.requests.stream().filter(r -> r.startsWith("serwery.php")).findFirst().get();
        assertTrue(initial, initial.endsWith("&wejsc=2"));
    }
}
