/*
 * Launches TrimActivity once, the way a calling app would, on a video, caller, size and name taken
 * from system properties, and prints what happens instead of asserting it. It copies the video
 * into target/trim-run/in, reports a refusal and stops there, or else prints the selection, any
 * toast or dialog, and saves a screenshot. Given a name it then trims: for a caller it first moves
 * the left handle, photoring saves through Done and the others through the name dialog, and after
 * waiting up to 60 s it prints the output's path, size and duration. Native graphics mode makes
 * drawing produce real pixels for the PNG.
 */
package com.samsung.app.newtrim;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.samsung.app.newtrim.trimactivity.TrimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as a calling app would:
 * mvn -q test -Dtest=TrimLauncher [-Dvideo=FILE] [-Dcaller=easyshare|photoring] [-Dsize=KiB] [-Dname=NAME]
 * It prints what the screen shows and saves it as target/trim-run/screen.png; with -Dname it
 * trims (photoring saves at once, under its own name) and prints the output file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrimHost.MediaScanner.class, TrimHost.ManagedDialogs.class, TrimHost.Toasts.class, TrimHost.Frames.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimLauncher {

    @Test
    public void launch() throws Exception {
        File run = new File("target/trim-run").getAbsoluteFile();
        // Without -Dvideo the sample is used; whichever file is chosen is copied first, so only
        // the copy is trimmed.
        File video = TrimHost.copyInto(new File(System.getProperty("video", TrimHost.SAMPLE.getPath())), new File(run, "in"));
        String caller = System.getProperty("caller", "");
        String name = System.getProperty("name", "");
        String outputPath = new File(run, "out").getAbsolutePath() + "/";
        // An empty caller becomes null, the attaching case, and the size defaults to 40 KiB.
        TrimActivity activity = TrimHost.launch(video, caller.isEmpty() ? null : caller,
                Long.getLong("size", 40), outputPath).get();

        System.out.println("Trimming " + video + (caller.isEmpty() ? "" : " for " + caller));
        // A refused input finishes during create, and the latest toast says why.
        if (activity.isFinishing()) {
            System.out.println("Refused: " + ShadowToast.getTextOfLatestToast() + " The activity finished.");
            return;
        }
        System.out.println("Selection: " + text(activity, R.id.leftTime) + "to " + text(activity, R.id.rightTime));
        printToastAndDialog();
        saveScreen(activity, new File(run, "screen.png"));

        if (name.isEmpty()) {
            return;
        }
        // With a caller the left handle moves a third of the way first, as easyshare keeps Done
        // greyed until a handle has moved.
        if (!caller.isEmpty()) {
            TrimHost.moveLeftHandle(activity, 1 / 3f);
            System.out.println("Left handle moved: " + text(activity, R.id.leftTime) + "to " + text(activity, R.id.rightTime));
        }
        if ("photoring".equals(caller)) {
            TrimHost.tapActionBar(activity, R.id.action_done);
        } else {
            TrimHost.saveAs(activity, name);
        }
        // runUntil's answer is ignored here; the result code below decides whether a file was
        // written.
        TrimHost.runUntil(activity::isFinishing, 60000);
        printToastAndDialog();
        if (org.robolectric.Shadows.shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            System.out.println("No file was written. The activity " + (activity.isFinishing() ? "finished." : "goes on."));
            return;
        }
        // The result is a file Uri, so its path is the output file's path.
        File output = new File(org.robolectric.Shadows.shadowOf(activity).getResultIntent().getData().getPath());
        System.out.println("Output: " + output.getAbsolutePath() + ", " + output.length() + " bytes, "
                + TrimHost.durationMs(output) + " ms");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Prints the latest toast and the title of the latest dialog if it is still showing; either
    // may be left over from an earlier step.
    private static void printToastAndDialog() {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = TrimHost.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
        }
    }

    // Measures and lays out the whole window at exactly the display's size before drawing, so the
    // screenshot covers the full screen whatever layout has happened so far, then writes it as a
    // PNG.
    private static void saveScreen(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
