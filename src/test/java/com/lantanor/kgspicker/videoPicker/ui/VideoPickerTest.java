/*
 * Drives the video picker fragment under Robolectric against media rows inserted through the
 * content resolver. openPicker runs TestHost.setUp, grants storage reading, inserts two videos in
 * two folders and hosts a VideoPickerFragment built from serialized arguments. Each test then
 * reads the folder tabs, the first page's grid or the selection strip from the host activity,
 * clicks cells and runs the main looper so posted work lands. It then checks the PickerViewModel
 * that the fragment shares through the activity's ViewModelProvider. TestHost.setUp must run
 * before any insert, because it registers MediaStoreStandIn as the media provider the rows go
 * into.
 */
package com.lantanor.kgspicker.videoPicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantanor.kgspicker.builder.VideoFormatClass;
import com.lantanor.kgspicker.builder.VideoPickerInfo;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediapicker.PickerPageFragment;
import viewmodel.PickerViewModel;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {

    /**
     * Inserts one row per call. The 65,000 ms duration is what the grid shows as 01:05, since 65 s
     * is one minute and five seconds. The date decides order: 2000 is newer than 1000.
     */
    private static void addVideo(String folder, String name, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.VideoColumns.DURATION, 65_000);
        values.put(MediaStore.MediaColumns.WIDTH, 640);
        values.put(MediaStore.MediaColumns.HEIGHT, 360);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns the controller, not just the activity, so a test can pause and resume the host. Both
     * videos are inserted before the fragment exists, so its first query already sees them.
     */
    private static ActivityController<AppCompatActivity> openPicker(boolean cameraEnabled, boolean multiple) {
        TestHost.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addVideo("Trips", "sea.mp4", 2000);
        addVideo("Family", "party.mp4", 1000);
        Bundle args = new Bundle();
        // Only the multiple flag changes between tests: it sets the first argument and picks 2 or
        // 1 for a later one, and every other argument stays fixed.
        args.putSerializable("picker_info", new VideoPickerInfo(multiple, 3, 0f, false, null, "Dazz Cam", 1, multiple ? 2 : 1,
                cameraEnabled, R.style.AlertDialogTheme, false, false, null));
        args.putSerializable("format", new VideoFormatClass(null) { });
        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.setArguments(args);
        return TestHost.hostController(fragment);
    }

    /**
     * Clicks, then lets the main looper run one second of queued and delayed work, so the click's
     * effects are in place before the next assertion.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Looks inside the pager's first child, so only the first page's grid is found even if other
     * pages use the same view id.
     */
    private static RecyclerView firstGrid(AppCompatActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return pager.getChildAt(0).findViewById(R.id.pickerItemsRecyclerView);
    }

    @Test
    public void videosShowByFolderAndAPickedVideoIsHandedBack() {
        AppCompatActivity activity = openPicker(false, false).get();

        RecyclerView tabs = activity.findViewById(R.id.tabRecycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Tabs are read from the attached children in order: the all-videos entry first, then the
        // folders, with Trips (the newer video) before Family.
        assertEquals(List.of("All Videos", "Trips", "Family"), titles);

        RecyclerView grid = firstGrid(activity);
        // Position 0 is sea.mp4, the newer insert, as the path check below also expects.
        TextView duration = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.durationTextView);
        assertEquals("01:05", duration.getText().toString());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImageView).performClick();
        // idle() runs the posted work that records the pick in the view model.
        shadowOf(Looper.getMainLooper()).idle();

        // The provider is scoped to the activity, so it returns the same PickerViewModel instance
        // the fragment uses.
        PickerViewModel viewModel = new ViewModelProvider(activity).get(PickerViewModel.class);
        assertEquals(1, viewModel.getSelectedImages().getValue().size());
        assertTrue(viewModel.getSelectedImages().getValue().get(0).endsWith("Movies/Trips/sea.mp4"));
    }

    @Test
    public void theCameraCellAsksForTheCameraAndIsNoPick() {
        AppCompatActivity activity = openPicker(true, false).get();

        firstGrid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PickerViewModel viewModel = new ViewModelProvider(activity).get(PickerViewModel.class);
        // With the camera cell enabled it takes position 0, and its click posts navigation event
        // 25 instead of adding a path.
        assertEquals(Integer.valueOf(25), viewModel.getNavigationEvents().getValue());
        List<String> picked = viewModel.getSelectedImages().getValue();
        // A list that was never set reads as null, so null and empty both count as no pick. The
        // message prints the list if the check fails.
        assertTrue(String.valueOf(picked), picked == null || picked.isEmpty());
    }

    @Test
    public void aVideoTappedAgainLeavesTheSelectedStrip() {
        AppCompatActivity activity = openPicker(false, true).get();
        RecyclerView strip = activity.findViewById(R.id.selectedImageRecycler);

        // Multiple choice is on here, so the first tap adds the video to the strip and a second
        // tap on the same cell removes it.
        tap(firstGrid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImageView));
        assertEquals(1, strip.getAdapter().getItemCount());
        tap(firstGrid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImageView));
        assertEquals("a tap on a picked video takes it off the strip too", 0, strip.getAdapter().getItemCount());
    }

    @Test
    public void aComebackTellsARefusalOnceAndLeavesNoOldPagesBehind() {
        ActivityController<AppCompatActivity> host = openPicker(false, false);
        // The helper reads two pages of type PickerPageFragment, so the picker must hold at least
        // two.
        TestHost.assertAComebackTellsARefusalOnceAndDropsOldPages(host, PickerPageFragment.class);
    }
}
