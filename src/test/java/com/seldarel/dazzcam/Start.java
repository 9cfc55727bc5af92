/*
 * Walks the app's screens breadth-first. A queue starts with the package's launch intent, and each
 * polled intent is built into its activity with Robolectric. The looper then runs for a second,
 * and every intent the activity started joins the queue in the order it was started.
 * TestHost.setUp comes first so that media and playback exist before any screen opens, and an
 * optional gallery folder is loaded into the MediaStoreStandIn it returns. The loop stops at
 * MAX_SCREENS even if screens keep starting others, so two activities that start each other cannot
 * loop forever.
 */
package com.seldarel.dazzcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import standin.MediaStoreStandIn;

/**
 * Starts the app as a phone's launcher would, under Robolectric: the application, then the
 * MAIN/LAUNCHER activity, then each activity the app asks to start, in order, until nothing new
 * starts. Prints each screen's class and the texts it shows and writes its picture to
 * target/screens/. -Dgallery=DIR gives the phone's gallery. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Caps how many screens are built, which also caps how many pictures are written to
     * target/screens.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        MediaStoreStandIn mediaStore = TestHost.setUp();
        String gallery = System.getProperty("gallery");
        if (gallery != null && !gallery.isEmpty()) {
            addGallery(mediaStore, new File(gallery));
        }
        Application app = RuntimeEnvironment.getApplication();
        Deque<Intent> toStart = new ArrayDeque<>();
        toStart.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        File screens = new File("target/screens");
        screens.mkdirs();
        // Ends when the queue empties or after the tenth screen, whichever comes first.
        for (int screen = 1; screen <= MAX_SCREENS && !toStart.isEmpty(); screen++) {
            Intent intent = toStart.poll();
            // The intent's component names the activity class; asSubclass throws
            // ClassCastException if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // One second of looper time lets delayed start-up work run before the texts and
            // started intents are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            System.out.println("== Screen " + screen + ": " + type.getName());
            List<String> texts = new ArrayList<>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            texts.forEach(text -> System.out.println("   " + text));
            // Each name starts with the screen number, so the files sort in visiting order; screen
            // 2 of type X gives 2-X.png.
            File picture = new File(screens, screen + "-" + type.getSimpleName() + ".png");
            writePicture(activity.getWindow().getDecorView(), picture);
            System.out.println("   picture: " + picture.getPath());

            List<Intent> started = new ArrayList<>();
            // Drains every intent this activity started.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            // getNextStartedActivity hands back the newest intent first, so reversing restores the
            // order they were started in. They are then visited after any screens already waiting.
            Collections.reverse(started);
            toStart.addAll(started);
        }
    }

    /**
     * Recurses into subfolders. listFiles returns null for a path that is not a readable folder,
     * and that branch then ends quietly.
     */
    private static void addGallery(MediaStoreStandIn mediaStore, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing lets the extension check match PHOTO.JPG as well as photo.jpg; files of
            // other types are skipped.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addGallery(mediaStore, file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                mediaStore.addFile(file, false);
            }
        }
    }

    /**
     * Visits views depth-first in child order. A view that is not VISIBLE hides its whole subtree,
     * and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writePicture(View root, File file) throws IOException {
        // createBitmap rejects zero sizes, so a view that was never laid out still gets a 1 × 1
        // picture. With native graphics mode, draw paints real pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
