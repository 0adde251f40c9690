/*
 * The intent is settled first, either the launcher intent or an explicit ACTION_VIEW one. The
 * video source and MediaStore rows are registered before the activity is built, so its setup can
 * already find them. The screenshot and the text dump both come from the same decor view, after
 * the looper has run twice.
 */
package com.calvetix.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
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

/**
 * The README's start command: the host (Robolectric) launches the manifest's launcher activity, or
 * -Dactivity with -Ddata (and -Dcontent_type), with -Dvideos (folder/name,...) put into its
 * MediaStore first, runs what the main looper holds, saves target/screenshot.png
 * and prints the text on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String data = System.getProperty("data");
        // The launcher intent is the default. -Dactivity replaces it entirely, with a null data
        // URI when -Ddata is absent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (System.getProperty("activity") != null) {
            intent = new Intent(Intent.ACTION_VIEW, data == null ? null : Uri.parse(data))
                    .setClassName(context, System.getProperty("activity"));
        }
        if (data != null) {
            // Makes the shadow media player know this source, so playing it can be prepared.
            Host.registerVideo(data);
        }
        // The default "" splits into one empty entry, which the isEmpty check skips. Each entry is
        // split by File into its folder and its file name.
        for (String video : System.getProperty("videos", "").split(",")) {
            if (!video.isEmpty()) {
                // Every listed video gets 5 MiB (5 << 20 bytes), 95000 ms and 1280x720.
                Host.addVideo(new File(video).getParent(), new File(video).getName(), 5 << 20, 95000, "1280x720");
            }
        }
        if (System.getProperty("content_type") != null) {
            // A non-numeric -Dcontent_type makes parseInt throw, which fails the run.
            intent.putExtra("content_type", Integer.parseInt(System.getProperty("content_type")));
        }
        // The class is taken from the intent's component, which both ways of building the intent
        // set.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Twice, with a pause between, for answers from background threads (images, network).
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The decor view's size after setup sets the bitmap size. Bitmap.createBitmap rejects a
        // width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory has to exist already. The stream is closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // " (finished)" marks an activity that called finish while starting.
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        printText(decor);
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE, together with all its
     * children. The text of every non-empty TextView is printed, and buttons and edit fields count
     * as TextViews.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
