/*
 * Robolectric tests of the newer picker, using the media store TestHost returns, seeded with two
 * JPEGs in different folders. They cover the landing screen opening the picker and a pick opening
 * the preview, and limits and unsupported images in multi-select. They also cover a refused
 * storage permission and the folder grouping behind the tabs.
 */
package com.lantanor.kgspicker.ImagePicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantanor.kgspicker.builder.ImageFormatClass;
import com.lantanor.kgspicker.builder.PickerCallback;
import com.lantanor.kgspicker.builder.PickerInfo;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;
import com.seldarel.dazzcam.activity.PreviewActivity;
import com.seldarel.dazzcam.landing.LandingPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.picker.PickerItem;
import app.picker2.ImageLoader;
import app.picker2.PhotoFolderGrouper;
import app.picker2.PickerCallbackHolder;
import standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Files added to this store are the ones the picker lists.
     */
    private MediaStoreStandIn mediaStore;
    private File cameraPhoto;
    private File screenshot;

    @Before
    public void setUp() throws Exception {
        mediaStore = TestHost.setUp();
        File root = Environment.getExternalStorageDirectory();
        // The grid orders cells by the last writeJpeg argument, largest first. With 3000, 2000 and
        // 1000, cells 1 to 3 are third.jpg, photo.jpg and shot.jpg.
        screenshot = TestHost.writeJpeg(new File(root, "Pictures/Screens/shot.jpg"), 300, 200, 1000);
        cameraPhoto = TestHost.writeJpeg(new File(root, "DCIM/Camera/photo.jpg"), 400, 300, 2000);
        mediaStore.addFile(screenshot, false);
        mediaStore.addFile(cameraPhoto, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads the attached tab views in layout order, so the list follows the on-screen tab order.
     */
    static List<String> tabTitles(Picker2Activity picker) {
        RecyclerView tabs = picker.findViewById(R.id.tabRecycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Taps a cell of the grid page on screen; cell 0 is the camera tile. */
    static void tapCell(Picker2Activity picker, int cell) {
        ViewPager pager = picker.findViewById(R.id.viewPager);
        // Takes the first attached page, which is the grid of the first tab because no other tab
        // is chosen in these tests.
        View page = pager.getChildAt(0);
        RecyclerView grid = page.findViewById(R.id.pickerItemsRecyclerView);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so only
        // visible cells can be tapped.
        grid.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.image).performClick();
        // Each tap idles the looper, so toasts, counters and started activities are in place for
        // the next assertion.
        idle();
    }

    @Test
    public void createOpensThePickerAndAPickedImageOpensThePreview() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        idle();
        landing.findViewById(R.id.iv_create_new).performClick();
        idle();

        // Storage is granted already, so Dexter answers at once and the picker opens
        Intent pickerIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(Picker2Activity.class.getName(), pickerIntent.getComponent().getClassName());
        Picker2Activity picker = Robolectric.buildActivity(Picker2Activity.class, pickerIntent).setup().get();
        idle();

        // The tabs show All Photos first and then the folders, although the grouping map built in
        // the last test puts All Photos last.
        assertEquals(List.of("All Photos", "Camera", "Screens"), tabTitles(picker));
        // Cell 1 is the highest-ranked photo, here photo.jpg from DCIM/Camera.
        tapCell(picker, 1);

        // The preview intent is read from the landing activity, so the landing screen, not the
        // picker, starts the preview.
        Intent preview = shadowOf(landing).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(cameraPhoto.getAbsolutePath(), preview.getStringExtra("path"));
        assertTrue(picker.isFinishing());
    }

    /**
     * Receives each list the picker callback hands back; JUnit makes a new test instance per
     * method, so each test starts empty.
     */
    private final List<ArrayList<String>> delivered = new ArrayList<>();

    private Picker2Activity openPicker(boolean multiple, int max) {
        PickerCallbackHolder.INSTANCE.setPickerCallback(delivered::add);
        // The first argument is the multi-select flag and the eighth is the selection limit; the
        // rest stay fixed across these tests.
        PickerInfo info = new PickerInfo(multiple, 3, 0f, false, null, "Dazz Cam", 1, max, true, R.style.AlertDialogTheme);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Picker2Activity.class)
                .putExtra("picker_info", info).putExtra("format", new ImageFormatClass.Default());
        Picker2Activity picker = Robolectric.buildActivity(Picker2Activity.class, intent).setup().get();
        idle();
        return picker;
    }

    @Test
    public void selectionKeepsWithinTheLimitsRefusesFailedImagesAndDoneHandsThePathsBack() throws Exception {
        mediaStore.addFile(TestHost.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/third.jpg"), 64, 64, 3000), false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Picker2Activity picker = openPicker(true, 2);
        Button done = picker.findViewById(R.id.doneButton);
        // Done stays INVISIBLE while nothing is selected.
        assertEquals(View.INVISIBLE, done.getVisibility());

        // Marks photo.jpg (cell 2) as failed in the loader map; the tap must then be refused with
        // a toast and leave the selection empty.
        ImageLoader.getLoadedUrls().put(cameraPhoto.getAbsolutePath(), Boolean.TRUE);
        tapCell(picker, 2);
        assertEquals("Unsupported image !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, done.getVisibility());
        // Cleared so that the same photo can be picked later in the test.
        ImageLoader.getLoadedUrls().clear();

        tapCell(picker, 1);
        tapCell(picker, 2);
        assertEquals("( 2 ) DONE", done.getText().toString());
        // A third pick over the limit of 2 is refused with the maxLimitMessage toast, and the
        // count stays at 2.
        tapCell(picker, 3);
        assertEquals(picker.getString(R.string.maxLimitMessage), ShadowToast.getTextOfLatestToast());
        // Tapping a selected cell deselects it, which frees room for cell 3.
        tapCell(picker, 2);
        assertEquals("( 1 ) DONE", done.getText().toString());
        tapCell(picker, 3);

        done.performClick();
        idle();
        // Delivered once, in pick order: third.jpg (cell 1), then shot.jpg (cell 3), because
        // photo.jpg was removed.
        assertEquals(List.of(new ArrayList<>(List.of(
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/third.jpg").getAbsolutePath(),
                screenshot.getAbsolutePath()))), delivered);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void refusedStoragePermissionShowsThePermissionDialog() {
        // No permission is granted in this test, so opening the picker requests storage.
        Picker2Activity picker = openPicker(false, 1);
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(picker).getLastRequestedPermission().requestedPermissions));

        // 23 is the storage request code; the denial is passed in by hand as the permission
        // result.
        picker.onRequestPermissionsResult(23, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // The denial must raise an AlertDialog carrying the storage message and deliver nothing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(picker.getString(R.string.storagePermissionMessage), message.getText().toString());
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void groupingByFolderPutsEachFolderInATabAndAllPhotosLast() {
        Map<String, List<PickerItem>> groups = PhotoFolderGrouper.groupByFolder(new ArrayList<>(List.of(
                "/sdcard/DCIM/Camera/a.jpg", "/sdcard/Pictures/Screens/._b.jpg", "/sdcard/DCIM/Camera/c.jpg")));

        // Folders come in first-seen order and All Photos is added last, the same pattern
        // MediaGrouper uses for videos.
        assertEquals(List.of("Camera", "Screens", "All Photos"), new ArrayList<>(groups.keySet()));
        assertEquals(2, groups.get("Camera").size());
        // The leading ._ is dropped from the file name: ._b.jpg is listed as b.jpg.
        assertEquals("/sdcard/Pictures/Screens/b.jpg", groups.get("Screens").get(0).getPath());
        assertEquals(3, groups.get("All Photos").size());
        // PickerItem equality ignores case across the whole path, so these two collapse into one
        // set entry.
        assertEquals("paths that differ only in case are one item", 1,
                new HashSet<>(List.of(new PickerItem("/sdcard/DCIM/A.jpg"), new PickerItem("/sdcard/dcim/a.jpg"))).size());
    }
}
