package com.albelio.new_wallpapers4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;

public class PreviewTest extends AppTest {

    /** Opens the preview the way a user does: the NEW tab's thumbnail at position. */
    SetWallpaperActivity openPreview(int position) {
        MainActivity main = startMain();
        RecyclerView grid = page(main, 1);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view_thumbnail).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        SetWallpaperActivity preview = launch(SetWallpaperActivity.class, intent);
        View progress = preview.findViewById(R.id.progressBar);
        waitFor("the big image", () -> progress.getVisibility() == View.GONE);
        return preview;
    }

    @Test
    public void browseLoadsTheBigImageAndWrapsAtBothEnds() {
        SetWallpaperActivity activity = openPreview(0);
        SimpleDraweeView drawee = activity.findViewById(R.id.draweeView);
        assertEquals(2560f / 1440f, drawee.getAspectRatio(), 0.01f);
        assertEquals("201", activity.getCurrentWallpaperId());
        activity.findViewById(R.id.ibPrevious).performClick();
        assertEquals("302", activity.getCurrentWallpaperId());
        activity.findViewById(R.id.ibNext).performClick();
        activity.findViewById(R.id.ibNext).performClick();
        assertEquals("301", activity.getCurrentWallpaperId());
        waitFor("the next big image", () -> backend.requests.contains("img.php?id=301&typ=big"));
    }
}
