/*
 * Runs PreviewActivity end to end on a 1200 × 800 photo that setUp writes with a rotate-90 EXIF
 * tag. The activity decodes the photo, exports a preview video through the encoder TestHost
 * installs and plays it in its VideoSurfaceView. The view's private media player and renderer are
 * read by reflection, and work that finishes off the main thread is awaited with TestHost.waitFor.
 * The tests cover the decode size, saving into the media store and the rating that follows,
 * switching effects and the slider, discarding on back, and failures that close the screen.
 */
package com.seldarel.dazzcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.TestHost;
import com.seldarel.dazzcam.customview.VideoSurfaceView;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.rating.RatingDialog;
import app.util.FileStorage;
import app.util.RawResourceReader;
import video2.VideoRenderer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Written again before every test, in the app's cache folder.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        photo = TestHost.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 1200, 800, 1);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // The rotate-90 tag is what makes the decoded picture come out upright at 400 × 600
        // instead of 600 × 400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /**
     * Passes the photo under the path extra; setup() runs the activity from create through resume.
     */
    private PreviewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("path", photo.getAbsolutePath());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static DataSource previewSource(PreviewActivity preview) {
        // mediaPlayer is a private field of the view, read by reflection. The shadow's data source
        // stays null until the player is given a file.
        MediaPlayer player = ReflectionHelpers.getField(preview.findViewById(R.id.preview_video_view), "mediaPlayer");
        return shadowOf(player).getDataSource();
    }

    private static VideoRenderer renderer(PreviewActivity preview) {
        VideoSurfaceView view = preview.findViewById(R.id.preview_video_view);
        return ReflectionHelpers.getField(view, "renderer");
    }

    @Test
    public void previewDecodesUprightWithin600AndPlaysItsFirstExport() {
        PreviewActivity preview = open();

        // Upright, 1200 × 800 becomes 800 × 1200, and fitting the longer side to 600 gives 400 ×
        // 600.
        assertEquals(400, preview.sourceBitmap.getWidth());
        assertEquals(600, preview.sourceBitmap.getHeight());
        // This is where the preview export is written, and the player must be given this exact
        // file.
        File exported = new File(FileStorage.getVideoDirFilePath("Video", preview));
        // Waits until the player has a source before checking the file size.
        assertTrue(TestHost.waitFor(() -> previewSource(preview) != null));
        assertTrue(exported.length() > 0);
        assertEquals(DataSource.toDataSource(exported.getAbsolutePath()), previewSource(preview));
    }

    @Test
    public void saveWritesANewVisibleVideoAndThenOffersTheRating() {
        // Counts a launch first so the rating dialog is allowed after the save.
        RatingDialog.incrementLaunchCount();
        PreviewActivity preview = open();
        assertTrue(TestHost.waitFor(() -> previewSource(preview) != null));
        // Three seconds of looper time run the start-up work still queued after playback begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Taken in seconds to match DATE_ADDED.
        long before = System.currentTimeMillis() / 1000;
        preview.findViewById(R.id.preview_save).performClick();
        // The save finishes off the main thread and ends with this toast.
        assertTrue(TestHost.waitFor(() -> "File Saved!!".equals(ShadowToast.getTextOfLatestToast())));

        try (Cursor videos = preview.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED}, null, null, null)) {
            assertEquals("the saved video is registered and no longer pending", 1, videos.getCount());
            videos.moveToFirst();
            File saved = new File(videos.getString(0));
            assertTrue(saved.length() > 0);
            // The saved file lies under the Movies folder the app writes to.
            assertTrue(saved.getPath().contains("Movies/VHS Cam"));
            long added = videos.getLong(1);
            assertTrue("dated in seconds since 1970: " + added, added >= before && added <= System.currentTimeMillis() / 1000);
        }
        // Right after the save, the latest dialog is not the rating one; 1.5 s of looper time
        // later it is.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull("the rating dialog follows", ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar));
    }

    @Test
    public void effectsSwitchTheShaderAndTheSliderSetsItsValue() {
        PreviewActivity preview = open();
        RecyclerView effects = preview.findViewById(R.id.recyclerview_effects);
        IndicatorSeekBar slider = preview.findViewById(R.id.seekbar_glitch);
        String vhs = RawResourceReader.readRawResource(preview, R.raw.effect_vhs);
        String none = RawResourceReader.readRawResource(preview, R.raw.regulareffect);

        // Effect positions 1, 2 and 0 select the shaders read from effect_vhs, effect_glitch and
        // regulareffect.
        effects.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The renderer's shader code is compared with the raw resource text and polled until they
        // match.
        assertTrue(TestHost.waitFor(() -> vhs.equals(ReflectionHelpers.callInstanceMethod(renderer(preview), "getFragmentShaderCode"))));

        // A slider value of 30 is shown as 0.3 and reaches the renderer as 0.3, the progress
        // divided by 100.
        slider.setProgress(30f);
        assertEquals("0.3", ((TextView) preview.findViewById(R.id.textview_slider)).getText().toString());
        assertEquals(0.3f, (float) ReflectionHelpers.getField(renderer(preview), "sliderValue"), 0.001f);

        String glitch = RawResourceReader.readRawResource(preview, R.raw.effect_glitch);
        effects.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertTrue(TestHost.waitFor(() -> glitch.equals(ReflectionHelpers.callInstanceMethod(renderer(preview), "getFragmentShaderCode"))));

        effects.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The plain effect hides the slider but keeps its space, because it is INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertTrue(TestHost.waitFor(() -> none.equals(ReflectionHelpers.callInstanceMethod(renderer(preview), "getFragmentShaderCode"))));

        RecyclerView tabs = preview.findViewById(R.id.tab_recycler_view);
        // Tab 1 selects the same effect as effect 1.
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("the tab strip selects the same effects", View.VISIBLE, slider.getVisibility());
        assertTrue(TestHost.waitFor(() -> vhs.equals(ReflectionHelpers.callInstanceMethod(renderer(preview), "getFragmentShaderCode"))));
    }

    @Test
    public void backAsksBeforeDiscardingAndOnlyYesCloses() {
        PreviewActivity preview = open();

        // Back does not close the screen at once; it shows a confirm dialog.
        preview.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to discard this project?", shadowOf(dialog).getMessage().toString());
        // The negative button keeps the preview open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.isFinishing());

        preview.onBackPressed();
        // The positive button closes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesThePreview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("path", new File(photo.getParentFile(), "gone.jpg").getAbsolutePath());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        assertTrue(preview.isFinishing());
        assertEquals("Failed To Create Video", ShadowToast.getTextOfLatestToast());
        // No video row is inserted in this test, so looking up this id finds nothing and yields
        // null.
        assertNull("a media row that is gone has no path", FileStorage.getRealPathFromUri(preview,
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 404)));
    }

    @Test
    public void closingThePreviewReleasesItsPlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("path", photo.getAbsolutePath());
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        // Read while the activity is alive, so its state can be checked after destroy.
        MediaPlayer player = ReflectionHelpers.getField(preview.get().findViewById(R.id.preview_video_view), "mediaPlayer");

        preview.pause().stop().destroy();
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aFailedExportSaysSoAndCloses() {
        // A folder where the preview video goes makes the export fail
        new File(FileStorage.getVideoDirFilePath("Video", RuntimeEnvironment.getApplication())).mkdirs();
        PreviewActivity preview = open();

        // The export fails off the main thread, so the test waits for the close.
        assertTrue(TestHost.waitFor(preview::isFinishing));
        assertEquals("Failed To Create Video", ShadowToast.getTextOfLatestToast());
    }
}
