/*
 * Robolectric tests of the picker hosts that take their settings from the process-wide
 * PickerSession config instead of intent extras. They check that Picker2Activity and
 * PickerActivity both list the gallery and deliver a tapped photo, and that gallery mode hands off
 * to the system picker and a cancel closes the host. They also check that a second tap removes a
 * photo from the selected strip, that a comeback reports a refusal only once, and that the native
 * ad card stays hidden without an ad.
 */
package com.lantanor.kgspicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantanor.kgspicker.builder.PickerInfo;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.picker2.PickerCallbackHolder;
import lib.picker.core.config.PickerConfig;
import lib.picker.session.PickerSession;
import standin.MediaStoreStandIn;
import viewmodel.PickerViewModel;

@RunWith(RobolectricTestRunner.class)
public class OlderPickerTest {

    /**
     * Collects each list passed to the picker callback; each test gets a fresh instance and so a
     * fresh list.
     */
    private final List<ArrayList<String>> delivered = new ArrayList<>();

    /**
     * Installs the recording callback and a PickerConfig. galleryMode and batchSize are the values
     * the tests vary, and the other arguments stay fixed.
     */
    private void configure(boolean galleryMode, int batchSize) {
        PickerCallbackHolder.INSTANCE.setPickerCallback(delivered::add);
        PickerSession.Companion.getInstance().setConfig(new PickerConfig("Dazz Cam", false, 90, false, galleryMode, batchSize, false));
    }

    private File galleryWithOnePhoto() throws Exception {
        // Seeds one JPEG and grants read and write storage, so the grid has a single photo at cell
        // 1, after the camera tile at cell 0.
        MediaStoreStandIn mediaStore = TestHost.setUp();
        File photo = TestHost.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg"), 80, 60, 1);
        mediaStore.addFile(photo, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return photo;
    }

    private static RecyclerView firstGrid(AppCompatActivity picker) {
        // These hosts use the ids mediaPager and recyclerViewCategoryTabs instead of the newer
        // picker's ids.
        ViewPager pager = picker.findViewById(R.id.mediaPager);
        return pager.getChildAt(0).findViewById(R.id.pickerItemsRecyclerView);
    }

    @Test
    public void bothConfigDrivenHostsShowTheGalleryAndHandAPickToTheConfig() throws Exception {
        File photo = galleryWithOnePhoto();
        configure(false, 1);

        // One config drives both hosts, and each round starts from an empty delivered list.
        for (Class<? extends AppCompatActivity> host : List.of(Picker2Activity.class, PickerActivity.class)) {
            delivered.clear();
            // Started without an intent, so the config is the only input.
            AppCompatActivity picker = Robolectric.buildActivity(host).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            RecyclerView tabs = picker.findViewById(R.id.recyclerViewCategoryTabs);
            assertEquals("All Photos", ((TextView) tabs.getChildAt(0)).getText().toString());
            firstGrid(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The host name is the failure message, so a failure shows which host broke.
            assertEquals(host.getSimpleName(), List.of(new ArrayList<>(List.of(photo.getAbsolutePath()))), delivered);
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void galleryModeOpensThePhonesGalleryAndACancelClosesTheHost() {
        TestHost.setUp();
        configure(true, 1);

        // No media or permissions are set up, because gallery mode goes straight to the system
        // picker.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();

        // Gallery mode starts ACTION_PICK for a result with EXTRA_ALLOW_MULTIPLE set, even with a
        // batch size of 1.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A cancelled result with no data delivers nothing and finishes the host.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(delivered.isEmpty());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPhotoTappedAgainLeavesTheSelectedStrip() throws Exception {
        galleryWithOnePhoto();
        // With a batch size of 2, a pick goes into the strip instead of finishing the host as it
        // does with 1.
        configure(false, 2);
        Picker2Activity picker = Robolectric.buildActivity(Picker2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView strip = picker.findViewById(R.id.selectedItemsRecyclerView);

        firstGrid(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap adds the photo to the strip; the same tap again removes it.
        assertEquals(1, strip.getAdapter().getItemCount());
        firstGrid(picker).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, strip.getAdapter().getItemCount());
    }

    @Test
    public void aComebackTellsARefusalOnceAndLeavesNoOldPagesBehind() throws Exception {
        galleryWithOnePhoto();
        configure(false, 1);
        ActivityController<Picker2Activity> host = Robolectric.buildActivity(Picker2Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((RecyclerView) host.get().findViewById(R.id.recyclerViewCategoryTabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // TestHost runs the comeback and checks that one refusal message appears and no old
        // PickerFragment pages remain.
        TestHost.assertAComebackTellsARefusalOnceAndDropsOldPages(host, app.picker.PickerFragment.class);
    }

    @Test
    public void nativeAdCardTriesTheAdItsPickerInfoAsksForAndStaysHiddenWithoutFill() {
        // The card is hosted on its own, with no picker around it.
        NativeAdsFragment card = new NativeAdsFragment();
        Activity host = TestHost.host(card);
        PickerViewModel viewModel = new ViewModelProvider((AppCompatActivity) host).get(PickerViewModel.class);

        // The fourth argument true together with an ad-unit string asks for a native ad, and no ad
        // is returned in this test.
        viewModel.setPickerInfo(new PickerInfo(false, 3, 0f, true, "ad-unit", "Dazz Cam", 1, 1, true, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The existing manager shows a load was attempted, yet the ad view stays GONE.
        assertNotNull(card.getNativeAdsManager());
        assertEquals(View.GONE, card.requireView().findViewById(R.id.native_ad_view).getVisibility());
    }
}
