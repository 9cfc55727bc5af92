/*
 * Static helpers shared by the tests and by Start. setUp installs playback, an encoder and the
 * media provider, and must run before anything plays, encodes or queries media. writeJpeg and
 * waitFor create inputs and wait for results, and hostController puts a fragment into a bare
 * activity that has a NavController. The comeback assertion checks how a picker recovers from a
 * refused storage permission. The class keeps no state of its own; what setUp installs lives in
 * Robolectric's shadows for the current test.
 */
package com.seldarel.dazzcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.MediaStoreStandIn;
import viewmodel.PickerViewModel;

/**
 * The device's part that Robolectric lacks, for the start and the tests: every video plays (two
 * seconds long), the media store is a stand-in over real files, and an H.264 encoder exists that
 * passes the start of each frame through.
 */
public final class TestHost {

    private TestHost() {
    }

    public static MediaStoreStandIn setUp() {
        // Every data source reports a 2000 ms duration and no preparation delay, whatever the file
        // is.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Input buffers are 4 MB and output buffers 4 KB; the lambda copies input into output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(4 * 1024 * 1024, 4 * 1024, (in, out) -> {
                    // Each frame comes out as at most 4 KB, as a compressed frame would
                    in.limit(in.position() + Math.min(in.remaining(), out.remaining()));
                    out.put(in);
                }));
        // Registers MediaStoreStandIn under the authority media, which MediaStore URIs use, so
        // content resolver calls on those URIs reach it. The instance is returned so callers can
        // add files to it.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Writes a real JPEG of one colour, as a camera or a gallery holds, and dates it. */
    public static File writeJpeg(File file, int width, int height, long modifiedSeconds) throws IOException {
        // Creates missing parent folders so ImageIO can open the file; the result of mkdirs is not
        // checked.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Sets every pixel to the one colour, column by column.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xE94560);
            }
        }
        ImageIO.write(image, "jpg", file);
        // setLastModified takes milliseconds, so the seconds are multiplied by 1000; a value of 1
        // dates the file one second after 1970.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** Runs the main looper until the condition holds, for work that ends on other threads. */
    public static boolean waitFor(BooleanSupplier condition) {
        // At most 2000 rounds with a 10 ms sleep each, so roughly 20 seconds of sleeping plus
        // looper work before it gives up and returns false.
        for (int i = 0; i < 2000; i++) {
            // Idling first lets results posted back to the main thread land before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure instead of waiting on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Hosts a fragment of the other versions directly, in a plain container with a NavController. */
    public static AppCompatActivity host(Fragment fragment) {
        return hostController(fragment).get();
    }

    /** The same, with the host's controller, to pause, stop and start it as the system does. */
    public static ActivityController<AppCompatActivity> hostController(Fragment fragment) {
        // setup() takes the activity through create, start and resume before the content view is
        // set, so the fragment is added to a host that is already resumed.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // Fragments that look up a NavController from their views find this one by walking up to
        // the container.
        Navigation.setViewNavController(container, new NavController(activity));
        // commitNow adds the fragment synchronously, so its view exists when the call returns; two
        // seconds of looper time then run its posted and delayed work.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    /**
     * A picker's host comes back from the background after a refused storage permission: the
     * refusal is told once, and the pages the picker had are removed, not kept detached.
     */
    public static void assertAComebackTellsARefusalOnceAndDropsOldPages(ActivityController<? extends AppCompatActivity> host,
            Class<? extends Fragment> pageType) {
        // The host's first fragment is taken as the picker. Its pages are its child fragments of
        // the given type, and at least two must exist for the reads below.
        Fragment picker = host.get().getSupportFragmentManager().getFragments().get(0);
        List<Fragment> pages = picker.getChildFragmentManager().getFragments().stream()
                .filter(pageType::isInstance).collect(Collectors.toList());
        assertNotEquals("each page has its own tag", pages.get(0).getTag(), pages.get(1).getTag());
        String oldTag = pages.get(0).getTag();
        // Sets the shared permission state to refused before the host goes to the background.
        new ViewModelProvider(host.get()).get(PickerViewModel.class).getStoragePermission().setValue(false);
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the host through the lifecycle steps of leaving for the background and coming
        // back.
        host.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one dialog is shown in the whole test; a second would mean the refusal was told
        // again on the comeback.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Looks up the tag of the first page found earlier; null means the page was removed, not
        // just detached.
        assertNull("an old page is gone, not kept detached", picker.getChildFragmentManager().findFragmentByTag(oldTag));
    }

}
