/*
 * Runs each job of the trim activity end to end under Robolectric: attaching a trimmed clip for a
 * calling app, the easyshare and photoring callers, refusing bad input, preview playback and what
 * stops it, the storage permission, cancel, an SMS cancelling a trim, a newer session replacing an
 * older one, rotation and app start. Most tests begin with TrimTestBase.start on a fresh copy of
 * the sample, drive the screen through TrimHost's helpers, and read the outcome from the
 * activity's shadow, the latest toast, the latest dialog and the file written. Long encodes are
 * waited on with TrimHost.runUntil or by running main-looper tasks one at a time, and TrimTestBase
 * closes everything after each test.
 */
package com.samsung.app.newtrim;

import static com.samsung.app.newtrim.TrimHost.durationMs;
import static com.samsung.app.newtrim.TrimHost.idle;
import static com.samsung.app.newtrim.TrimHost.latestDialog;
import static com.samsung.app.newtrim.TrimHost.moveLeftHandle;
import static com.samsung.app.newtrim.TrimHost.saveAs;
import static com.samsung.app.newtrim.TrimHost.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.transcode.core.EncodeVideo;
import com.samsung.app.newtrim.resize.Resize;
import com.samsung.app.newtrim.trimactivity.TrimActivity;
import com.samsung.app.newtrim.videoPreview.PreviewTimelineView;
import com.samsung.app.newtrim.videoPreview.VideoFilePreview;
import com.sec.android.app.newtrim.AppLifeCycleHandler;
import com.sec.android.app.newtrim.RuntimePermissionUtils;
import com.sec.android.app.newtrim.TrimApplication;
import com.sec.android.app.newtrim.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

/** One test for each job the app does, through the app's own classes. */
public class TrimJobsTest extends TrimTestBase {

    /**
     * Both storage permissions, in the order they are denied, granted and passed back; index 0 is
     * the one the activity's first request is checked against.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void attachingAppTrimsTheSelectionToANamedFile() throws Exception {
        // A null caller is the attaching case, and its 40 KiB output limit is what bounds the
        // first selection.
        TrimActivity activity = start(null, 40);
        // The expected selection in ms comes from the encoder's own limit for a 40 KiB budget at
        // 176x144; the two handle times, in whole seconds, must differ by that many seconds within
        // 1.
        long selection = EncodeVideo.getMaxEncodingDuration(40, 176, 144, 2);
        assertEquals(selection / 1000, seconds(activity, R.id.rightTime) - seconds(activity, R.id.leftTime), 1);

        // The timeline takes each frame that decodes into its own slot; the second one does not.
        PreviewTimelineView timeline = activity.findViewById(R.id.trimBarView);
        // The slot count rounds the timeline width up to whole thumbs, e.g. a 1000 px timeline
        // with 90 px thumbs gives (1000 + 89) / 90 = 12 slots.
        int thumb = activity.getResources().getDimensionPixelSize(R.dimen.timeline_thumb_width);
        int slots = (timeline.getWidth() + thumb - 1) / thumb;
        // The video's duration is spread over slots - 1 gaps; each frame is registered at the
        // middle of its slot, slot * gap + gap / 2 ms, times 1000 for the retriever's
        // microseconds.
        int gap = (int) Utils.getVideoDurationByPath(video.getPath()) / (slots - 1);
        for (int slot = 0; slot < slots; slot++) {
            // Slot 1 gets no frame, so the timeline must still fill its list when one frame fails
            // to decode.
            if (slot != 1) {
                ShadowMediaMetadataRetriever.addFrame(video.getPath(), (slot * gap + gap / 2) * 1000L,
                        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
            }
        }
        // The test relies on drawing the timeline followed by 100 ms of main-looper time to fill
        // the bitmap list before it is checked.
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(timeline.isBitmapListEmpty());

        TrimHost.tapActionBar(activity, R.id.action_done);
        // The name dialog's proposed name is checked as is; TrimRulesTest shows the number rises
        // to 002 when sample_001.mp4 already exists in outputPath.
        assertEquals("sample_001", ((EditText) latestDialog().findViewById(R.id.save_edit)).getText().toString());
        saveAs(activity, "clip");
        // Waits up to 20 s for the activity to finish, which it does only after the save
        // completes.
        assertTrue(TrimHost.runUntil(activity::isFinishing, 20000));

        // The progress dialog is still the latest dialog at the end and must read full in both its
        // bar and its text.
        AlertDialog progress = latestDialog();
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress)).getText().toString());
        // The attaching case writes into outputPath under the chosen name plus .mp4 and hands that
        // file back as a file Uri in the result.
        File output = new File(outputPath + "clip.mp4");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getData());
        long duration = durationMs(output);
        // The output may be 100 ms shorter or 1100 ms longer than the selection, e.g. a 4000 ms
        // selection accepts 3900 to 5100 ms.
        assertTrue("duration " + duration, duration >= selection - 100 && duration <= selection + 1100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved in"));
    }

    @Test
    public void easyShareRewritesBesideTheInputOnceAHandleMoved() throws Exception {
        // easyshare accepts a size of 0, and its selection starts as the whole 6 s sample.
        TrimActivity activity = start("easyshare", 0);
        // A handle touched and let go where it stands changes nothing: Done stays greyed.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
        // Dragging the left handle from its margin to the same margin is a touch with no movement.
        TrimHost.drag(activity.findViewById(R.id.left_trim_bar), margin, margin);
        TextView done = activity.getActionBar().getCustomView().findViewById(R.id.action_done);
        // Done gets a click listener only once the selection has changed.
        assertFalse(done.hasOnClickListeners());

        // A third of the way along the 6 s sample puts the left handle at 2 s.
        moveLeftHandle(activity, 1 / 3f);
        assertEquals(2, seconds(activity, R.id.leftTime));

        saveAs(activity, "short");
        assertTrue(TrimHost.runUntil(activity::isFinishing, 20000));
        // easyshare writes beside the input, not into outputPath.
        File output = new File(video.getParent(), "short.mp4");
        long duration = durationMs(output);
        // Expected 4000 ms (6000 minus the 2000 cut from the start), within 1100 ms either way:
        // 2900 to 5100 ms.
        assertTrue("duration " + duration, duration >= 6000 - 2000 - 1100 && duration <= 6000 - 2000 + 1100);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void photoringSavesAtOnceToItsTempFile() throws Exception {
        // photoring with 100 KiB starts with the whole 6 s sample selected.
        TrimActivity activity = start("photoring", 100);
        assertEquals(0, seconds(activity, R.id.leftTime));
        assertEquals(6, seconds(activity, R.id.rightTime));

        // For photoring, Done saves at once with no name dialog, as photoring_temp.mp4 in
        // outputPath.
        TrimHost.tapActionBar(activity, R.id.action_done);
        assertTrue(TrimHost.runUntil(activity::isFinishing, 20000));
        File output = new File(outputPath + "photoring_temp.mp4");
        // The whole sample is kept, so the output must last 6000 ms within 200 ms.
        assertEquals(6000, durationMs(output), 200);
        assertEquals("photoring_temp saved in photoring.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksRefuseWithAToastAndFinish() throws Exception {
        File dir = folder.newFolder("checks");
        File text = new File(dir, "notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        // Each case holds a file, an output size in KiB, an output width whose height is width * 9
        // / 16 (176 gives 99, 1920 gives 1080), and the toast that must refuse it.
        Object[][] cases = {
                {new File(dir, "missing.mp4"), 40, 176, "Invalid file."},
                {text, 40, 176, "Unsupported file format."},
                {TrimHost.copyInto(new File("src/test/resources/short.mp4"), dir), 40, 176,
                        "Videos shorter than 1 second cannot be trimmed."},
                {TrimHost.copyInto(TrimHost.SAMPLE, dir), 40, 1920, "Unsupported resolution."},
                {TrimHost.copyInto(new File("src/test/resources/vp9.mp4"), dir), 40, 64, "This video is not supported."},
        };
        TrimHost.grantStorage();
        for (Object[] c : cases) {
            File file = (File) c[0];
            // Only files that exist are prepared; the missing one goes in as it is.
            if (file.exists()) {
                TrimHost.prepare(file);
            }
            Intent intent = TrimHost.intent(file, null, (Integer) c[1], dir.getPath() + "/");
            intent.putExtra("VIDEO_OUTPUT_WIDTH", (Integer) c[2]).putExtra("VIDEO_OUTPUT_HEIGHT", (Integer) c[2] * 9 / 16);
            // Only create runs, so each check happens during onCreate, which shows the toast and
            // finishes.
            TrimActivity activity = Robolectric.buildActivity(TrimActivity.class, intent).create().get();
            assertEquals(file.getName(), c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(file.getName(), activity.isFinishing());
        }
        // An intent with no data Uri at all is refused just as a missing file is.
        TrimActivity noUri = Robolectric.buildActivity(TrimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class).putExtra("VIDEO_OUTPUT_SIZE", 40L)).create().get();
        assertEquals("Invalid file.", ShadowToast.getTextOfLatestToast());
        assertTrue(noUri.isFinishing());
    }

    @Test
    public void previewPlaysTheSelectionAndStopsOnInterruptions() throws Exception {
        TrimActivity activity = start(null, 40);
        VideoFilePreview preview = activity.findViewById(R.id.previewframe);
        ImageView play = activity.findViewById(R.id.btnPreview);
        long selection = EncodeVideo.getMaxEncodingDuration(40, 176, 144, 2);

        // Play starts the preview and switches the button's description to Pause.
        play.performClick();
        assertTrue(preview.isPlaying());
        assertEquals("Pause", play.getContentDescription());
        // Idling for the selection's length plus 500 ms lets playback reach the end of the
        // selection and stop by itself, switching back to Play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(selection + 500));
        assertFalse(preview.isPlaying());
        assertEquals("Play", play.getContentDescription());

        // Four interruptions, each of which must stop a running preview: audio becoming noisy,
        // audio focus lost through the listener the app registered, the flip cover closing, and an
        // incoming call ringing.
        Runnable[] interruptions = {
                () -> activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)),
                () -> shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest()
                        .listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS),
                () -> ScoverManager.setCoverState(false),
                () -> shadowOf(activity.getSystemService(TelephonyManager.class))
                        .setCallState(TelephonyManager.CALL_STATE_RINGING),
        };
        for (Runnable interruption : interruptions) {
            // Each round restarts playback first, so each interruption is seen stopping it.
            play.performClick();
            assertTrue(preview.isPlaying());
            interruption.run();
            idle();
            assertFalse(preview.isPlaying());
        }
    }

    @Test
    public void storagePermissionIsAskedAndItsAnswerFollowed() throws Exception {
        // This test makes its own copy and denies storage before launching, so the activity has to
        // ask for the permission.
        video = TrimHost.copyInto(TrimHost.SAMPLE, folder.newFolder("in"));
        TrimHost.prepare(video);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        Intent intent = TrimHost.intent(video, null, 40, folder.getRoot().getPath() + "/");

        // setup is used instead of start; the activity's first request must lead with
        // READ_EXTERNAL_STORAGE.
        TrimActivity granted = TrimHost.setup(intent).get();
        assertEquals(STORAGE[0], shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        TrimHost.grantStorage();
        // The answer goes back under request code 1001; after a grant the trimming screen with its
        // timeline is built.
        granted.onRequestPermissionsResult(1001, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(granted.findViewById(R.id.trimBarView));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        TrimActivity denied = TrimHost.setup(intent).get();
        // A denial finishes the activity.
        denied.onRequestPermissionsResult(1001, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        // Once the permission is marked as asked before, the next launch shows the rationale
        // dialog instead of asking again.
        RuntimePermissionUtils.setPermissionRequested(STORAGE[0], RuntimeEnvironment.getApplication());
        TrimActivity refused = TrimHost.setup(intent).get();
        AlertDialog rationale = latestDialog();
        assertEquals("To use Video trimmer, allow it the following permission in Settings.",
                ((TextView) rationale.findViewById(R.id.permission_msg)).getText().toString());
        // The dialog's positive button starts other activities; the loop skips ahead to the
        // MANAGE_APP_PERMISSIONS intent, and if none comes, settings turns null and the loop
        // throws, failing the test.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(refused).getNextStartedActivity();
        while (!"android.intent.action.MANAGE_APP_PERMISSIONS".equals(settings.getAction())) {
            settings = shadowOf(refused).getNextStartedActivity();
        }
    }

    @Test
    public void cancelWithNothingChangedReturnsCanceled() throws Exception {
        TrimActivity activity = start(null, 40);
        // Cancel with the selection untouched needs up to 600 ms of main-looper time before it
        // finishes with RESULT_CANCELED.
        TrimHost.tapActionBar(activity, R.id.action_cancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anArrivingSmsCancelsARunningTrim() throws Exception {
        TrimActivity activity = start(null, 40);
        File output = new File(outputPath + "cut.mp4");
        // The output file will be a hard link to a FIFO, so the encoder's writes block until
        // something reads the pipe.
        File pipe = new File(folder.getRoot(), "pipe");
        // The encode writes into a pipe that nobody reads yet, so it is still running at the SMS.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        // The step handed to saveAs makes the out folder and links the output name to the pipe
        // before the encode writes to it.
        saveAs(activity, "cut", () -> {
            new File(outputPath).mkdirs();
            Files.createLink(output.toPath(), pipe.toPath());
        });
        // One task at a time: while the encode runs, the progress poll posts itself again.
        runTasksUntil(() -> Resize.gResize.isResizeRunning() && !Resize.bResizeComplete);
        // The SMS_RECEIVED broadcast must cancel the running trim, show "Trimming cancelled." and
        // leave no output file.
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        runTasksUntil(() -> "Trimming cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(output.exists());

        // Opening the pipe for reading releases the blocked writer; a read of -1 means the writer
        // side has closed and left no bytes in it.
        try (FileInputStream reader = new FileInputStream(pipe)) {
            assertEquals(-1, reader.read());
        }
        // The resize must stop within 10 s, and after another second of main-looper time the
        // activity is still open, with RESULT_CANCELED.
        assertTrue(TrimHost.runUntil(() -> !Resize.gResize.isResizeRunning(), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Runs main-looper tasks one at a time, at most 10000, until done holds, and fails if it never
     * does. Stopping between tasks lets the caller see a state that a self-reposting task would
     * carry on past if the looper were simply idled.
     */
    private static void runTasksUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 10000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aNewerSessionFinishesTheOlderOne() throws Exception {
        TrimActivity older = start(null, 40);
        // A second launch on the same video finishes the first activity and leaves the new one
        // running.
        ActivityController<TrimActivity> newerController = TrimHost.launch(video, null, 40, outputPath);
        TrimActivity newer = newerController.get();
        assertTrue(older.isFinishing());
        assertFalse(newer.isFinishing());

        // The finished session, once destroyed, no longer hears calls.
        controller.pause().stop().destroy();
        // The toast count is taken first so that a ringing call must add exactly one toast: the
        // newer session answers it and the destroyed older one adds none.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(newer.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // A request delivered to the running session is handled with its own settings.
        String otherPath = folder.getRoot().getPath() + "/other/";
        // newIntent hands the request to the running activity, which must take the new output path
        // into the static mOutputPath.
        newerController.newIntent(TrimHost.intent(video, null, 40, otherPath));
        assertEquals(otherPath, TrimActivity.mOutputPath);
    }

    @Test
    public void rotationKeepsTheSelectionAndRelaysTheTimeline() throws Exception {
        TrimActivity activity = start(null, 40);
        long left = seconds(activity, R.id.leftTime);
        long right = seconds(activity, R.id.rightTime);
        // The timeline's width is taken as screen width minus both side margins, measured before
        // and after turning.
        int margins = 2 * activity.getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
        int before = activity.getResources().getDisplayMetrics().widthPixels - margins;
        int boxBefore = activity.findViewById(R.id.yellow_box).getLayoutParams().width;

        // Landscape qualifiers followed by the new configuration through the controller deliver a
        // configuration change to the running activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
        int after = activity.getResources().getDisplayMetrics().widthPixels - margins;
        assertTrue(after > before);
        // The yellow box scales by after / before, e.g. a 300 px box on a 1000 px track becomes
        // 450 px on a 1500 px track, within 1 px; the handle times must not move.
        assertEquals((long) boxBefore * after / before, activity.findViewById(R.id.yellow_box).getLayoutParams().width, 1);
        assertEquals(left, seconds(activity, R.id.leftTime));
        assertEquals(right, seconds(activity, R.id.rightTime));
    }

    @Test
    public void appStartTracksTheForegroundAndClearsOldTempFiles() throws Exception {
        // A leftover file in the export folder must be gone once the app has started.
        File exportDir = new File(Utils.EXPORT_PATH);
        exportDir.mkdirs();
        File old = new File(exportDir, "old.tmp");
        assertTrue(old.createNewFile());
        assertTrue(RuntimeEnvironment.getApplication() instanceof TrimApplication);

        start(null, 40);
        assertFalse(old.exists());
        // The lifecycle handler reports foreground while the activity runs and background once it
        // is paused and stopped.
        assertTrue(AppLifeCycleHandler.isApplicationInForeground());
        controller.pause().stop();
        assertFalse(AppLifeCycleHandler.isApplicationInForeground());
    }
}
