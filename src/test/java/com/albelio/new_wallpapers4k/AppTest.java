package com.albelio.new_wallpapers4k;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.albelio.new_wallpapers4k.fragments.MainFragment;
import com.albelio.new_wallpapers4k.fragments.PageFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import backend.WallpaperBackend;

/**
 * The app as a device runs it: MyApplication from the manifest, against the stub backend on this
 * machine, with a device id in Settings.Secure. Activities started here are destroyed after each
 * test, and Koin, which outlives a Robolectric test, is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected WallpaperBackend backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = new WallpaperBackend(0).start();
        // A device's storage stays at one path; Robolectric's moves with each test.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PageFragment.Companion.setWALLPAPERS(new ConcurrentHashMap<>());
        // Kotpref keeps the preferences of the first test's app; a device starts with none.
        Preferences.INSTANCE.clear();
        Fresco.getImagePipeline().clearCaches();
        // The host's part: a device creates the manifest's providers, Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.albelio.new_wallpapers4k.com.squareup.picasso");
    }

    protected void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        controllers.clear();
    }

    @After
    public void stopAll() {
        destroyActivities();
        GlobalContextKt.stopKoin();
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        // The host's part: Robolectric leaves the window's visibility GONE, so its views never hear
        // that they are shown (Fresco's drawee waits for that); a device tells them.
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView(), "dispatchVisibilityAggregated",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return controller.get();
    }

    /** The main screen's wallpaper page at position. */
    protected static MainFragment fragment(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return (MainFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
    }

    /** The grid of the main screen's page at position. */
    protected static RecyclerView page(MainActivity activity, int position) {
        return fragment(activity, position).recyclerView;
    }

    /** How many requests the backend got for addresses that start with the given one. */
    protected long requests(String start) {
        return backend.requests.stream().filter(r -> r.startsWith(start)).count();
    }

    protected static TextView label(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_view_thumbnail);
    }

    /** Starts the app's main screen and waits for its NEW tab to fill. */
    protected MainActivity startMain() {
        MainActivity main = launch(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor("the NEW grid", () -> pager.getAdapter() != null && page(main, 1).getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads work. The
     * host's clock moves on with the real one, so delayed messages (Picasso's batches) come too.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
