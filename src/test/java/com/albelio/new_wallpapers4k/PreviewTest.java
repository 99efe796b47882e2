/*
 * Drives SetWallpaperActivity, the full-size preview, reached the way a user reaches it, from a
 * main-screen thumbnail. It covers browsing with wrap-around, retry after a failed image,
 * favourites and votes, setting the home and lock screens, handing the slice to another app,
 * download, share and the storage permission request. openPreview keeps the main activity in a
 * field, because some tests later read its grids or call fetch on it. Backend counters read
 * through counter show that each action was reported.
 */
package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelio.new_wallpapers4k.utils.Constants;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import backend.WallpaperBackend;

public class PreviewTest extends AppTest {

    /**
     * Set by openPreview; null until it runs.
     */
    private MainActivity main;

    /** Opens the preview the way a user does: the main screen's thumbnail on a page at position. */
    SetWallpaperActivity openPreview(int page, int position) {
        main = startMain();
        RecyclerView grid = page(main, page);
        waitFor("the page", () -> grid.getAdapter().getItemCount() > 0);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view_thumbnail).performClick();
        // The intent the thumbnail started is launched for real as the preview.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        SetWallpaperActivity preview = launch(SetWallpaperActivity.class, intent);
        View progress = preview.findViewById(R.id.progressBar);
        // The progress bar going away marks the big image as loaded.
        waitFor("the big image", () -> progress.getVisibility() == View.GONE);
        // Clears the started intents, so that later reads see only what the preview itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return preview;
    }

    static void grantStorage() {
        // Granted on the application shadow, so the preview's permission check passes without a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    int counter(int id, String name) {
        // Reads the named integer field of the backend's record for that id.
        return backend.wallpaper(id).get(name).getAsInt();
    }

    @Test
    public void browseLoadsTheBigImageAndWrapsAtBothEnds() {
        SetWallpaperActivity activity = openPreview(1, 0);
        SimpleDraweeView drawee = activity.findViewById(R.id.draweeView);
        // 2560 / 1440 is about 1.78, the first new wallpaper's ratio.
        assertEquals(2560f / 1440f, drawee.getAspectRatio(), 0.01f);
        assertEquals("201", activity.getCurrentWallpaperId());
        // From position 0, previous wraps to the last entry (302). Two nexts then go to index 0
        // (201) and index 1 (301).
        activity.findViewById(R.id.ibPrevious).performClick();
        assertEquals("302", activity.getCurrentWallpaperId());
        activity.findViewById(R.id.ibNext).performClick();
        activity.findViewById(R.id.ibNext).performClick();
        assertEquals("301", activity.getCurrentWallpaperId());
        waitFor("the next big image", () -> backend.requests.contains("img.php?id=301&typ=big"));
    }

    @Test
    public void aBigImageThatFailsShowsTheRetryLayoutWhoseButtonLoadsItAgain() throws Exception {
        SetWallpaperActivity activity = openPreview(1, 0);
        // Same port, so the restarted backend is found at the app's address.
        int port = backend.port();
        backend.stop();
        activity.findViewById(R.id.ibNext).performClick();
        View retry = activity.findViewById(R.id.noInternetLayout);
        waitFor("the retry layout", () -> retry.getVisibility() == View.VISIBLE);
        backend = new WallpaperBackend(port).start();
        activity.findViewById(R.id.btnRefresh).performClick();
        waitFor("the image again", () -> retry.getVisibility() == View.GONE
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(backend.requests.contains("img.php?id=301&typ=big"));
    }

    @Test
    public void favouriteAddsRaisesTheTopLikedCountAndVotes() {
        // The first liked wallpaper is 104, labelled "90".
        SetWallpaperActivity activity = openPreview(2, 0);
        RecyclerView liked = page(main, 2);
        assertEquals("90", label(liked, 0).getText().toString());
        // Adding it to favourites swaps the add button for remove, stores 104, raises the liked
        // label and the backend's likes to 91, and sends the vote. Removing it undoes each of
        // these.
        activity.findViewById(R.id.ibFavoriteAdd).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibFavoriteRemove).getVisibility());
        assertEquals(104, new FavoriteManager(activity).getWallpapers().get(0).getId());
        waitFor("the count", () -> "91".equals(label(liked, 0).getText().toString()));
        waitFor("the vote", () -> counter(104, "likes") == 91);
        assertTrue(backend.requests.contains("glosuj.php?id=104&lubi=tak&gid=device-1"));

        activity.findViewById(R.id.ibFavoriteRemove).performClick();
        assertTrue(new FavoriteManager(activity).getWallpapers().isEmpty());
        waitFor("the count back", () -> "90".equals(label(liked, 0).getText().toString()));
        waitFor("the vote down", () -> counter(104, "likes") == 90);
    }

    @Test
    public void setAsWallpaperPutsTheVisibleSliceOnTheHomeAndLockScreens() {
        grantStorage();
        SetWallpaperActivity activity = openPreview(1, 0);
        activity.findViewById(R.id.button_show_set_options).performClick();
        activity.findViewById(R.id.btnSetInstantWallpaper).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        waitFor("the home wallpaper", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // A width of 320 matches the screen width sent at start, so only the visible slice of the
        // image is set, not the whole image.
        assertEquals(320, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // Each set is reported, raising the backend's count for 201 to 3 and then to 4.
        waitFor("the report", () -> counter(201, "sets") == 3);

        activity.findViewById(R.id.btnInstantLockscreen).performClick();
        waitFor("the lock screen", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        waitFor("the second report", () -> counter(201, "sets") == 4);
    }

    @Test
    public void setThroughAnotherAppOffersTheSliceAndRemovesItAfter() {
        grantStorage();
        SetWallpaperActivity activity = openPreview(1, 0);
        activity.findViewById(R.id.button_show_set_options).performClick();
        activity.findViewById(R.id.btnCropWallpaper).performClick();

        // The chooser wraps an ATTACH_DATA intent whose data is the file provider's URI for the
        // saved slice, and that file must not be empty.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse("content://com.albelio.new_wallpapers4k.provider/external/images4K/wallpaper.jpg"), attach.getData());
        assertTrue(SetWallpaperActivity.Companion.getWallpaperFile().length() > 0);

        // A RESULT_OK for the set request deletes the slice file.
        activity.onActivityResult(SetWallpaperActivity.Companion.getREQUEST_SET_WALLPAPER(), Activity.RESULT_OK, null);
        assertFalse(SetWallpaperActivity.Companion.getWallpaperFile().exists());

        // With the ad before the action ("przed") and none loaded, the chooser opens at once too.
        backend.settings().addProperty("fullAdAfterSettingWallpaper", "przed");
        // fetch reloads the settings. The wait makes sure Config has the new value before the
        // button is pressed again.
        main.fetch();
        waitFor("the new settings", () -> "przed".equals(Config.INSTANCE.getFullAdAfterSettingWallpaper()));
        activity.findViewById(R.id.btnCropWallpaper).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void downloadSavesTheWallpaperNotifiesAndReportsIt() throws Exception {
        grantStorage();
        // Position 2 on the new page is wallpaper 103.
        SetWallpaperActivity activity = openPreview(1, 2);
        activity.findViewById(R.id.btnDownload).performClick();
        waitFor("the download", () -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));

        byte[] expected;
        // The saved file must hold exactly the bytes the backend serves for "typ=set".
        try (InputStream in = new URL(WallpaperBackend.BASE + "img.php?id=103&typ=set").openStream()) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(new File(Constants.INSTANCE.getSAVE_WALLPAPERS_DIRECTORY(), "103.jpg").toPath()));
        // The first broadcast asks the media scanner to index the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        waitFor("the report", () -> counter(103, "downloads") == 34);
    }

    @Test
    public void aFailedDownloadSaysSo() {
        grantStorage();
        SetWallpaperActivity activity = openPreview(1, 0);
        // With the backend stopped, the download must end in a failure toast.
        backend.stop();
        activity.findViewById(R.id.btnDownload).performClick();
        waitFor("the failure", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOpensTheChooserWithTheImage() {
        grantStorage();
        SetWallpaperActivity activity = openPreview(1, 0);
        activity.findViewById(R.id.btnShare).performClick();
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The image is shared through a MediaStore content URI, after the backend has served the
        // "typ=share" image.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/images/media"));
        assertTrue(backend.requests.contains("img.php?id=201&typ=share"));
    }

    @Test
    public void storageActionsAskForThePermissionFirst() {
        SetWallpaperActivity activity = openPreview(1, 0);
        // Without the grant, download first asks for WRITE_EXTERNAL_STORAGE. A denial shows a
        // toast, and a later grant with the same request code carries on with the download.
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;

        activity.onRequestPermissionsResult(request, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Can not perform this operation without required permissions", ShadowToast.getTextOfLatestToast());

        grantStorage();
        activity.onRequestPermissionsResult(request, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the download", () -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
