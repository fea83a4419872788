package com.samsung.app.newtrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.transcode.core.EncodeVideo;
import com.samsung.app.newtrim.trimactivity.TrimActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.tools.Path;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrimHost.MediaScanner.class, TrimHost.ManagedDialogs.class})
public class TrimJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File video;
    private String outputPath;

    private TrimActivity start(String caller, long sizeKiB) throws Exception {
        video = TrimHost.copyInto(TrimHost.SAMPLE, folder.newFolder("in"));
        outputPath = folder.getRoot().getPath() + "/out/";
        TrimHost.prepare(video);
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class,
                TrimHost.intent(video, caller, sizeKiB, outputPath)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static long durationMs(File mp4) throws Exception {
        try (IsoFile iso = new IsoFile(mp4)) {
            MovieHeaderBox header = Path.getPath(iso, "moov/mvhd");
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }

    private static long seconds(TextView time) {
        String[] parts = time.getText().toString().trim().split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    private static AlertDialog clickDone(TrimActivity activity) {
        activity.getActionBar().getCustomView().findViewById(R.id.action_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void attachingAppTrimsTheSelectionToANamedFile() throws Exception {
        TrimActivity activity = start(null, 40);
        long selection = EncodeVideo.getMaxEncodingDuration(40, 176, 144, 2);
        TextView left = activity.findViewById(R.id.leftTime);
        TextView right = activity.findViewById(R.id.rightTime);
        assertEquals(selection / 1000, seconds(right) - seconds(left), 1);

        AlertDialog dialog = clickDone(activity);
        EditText name = dialog.findViewById(R.id.save_edit);
        assertEquals("sample_001", name.getText().toString());
        name.setText("clip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TrimHost.runUntil(activity::isFinishing, 20000));

        File output = new File(outputPath + "clip.mp4");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getData());
        long duration = durationMs(output);
        assertTrue("duration " + duration, duration >= selection - 100 && duration <= selection + 1100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved in"));
    }
}
