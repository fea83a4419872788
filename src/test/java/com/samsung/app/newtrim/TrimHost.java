package com.samsung.app.newtrim;

import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.app.newtrim.resize.ResizeService;
import com.samsung.app.newtrim.trimactivity.TrimActivity;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.tools.Path;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as the phone would do it: the user's
 * permission grant, what the media framework reads from a video file, binding the app's own
 * ResizeService, and the media scanner. Shared by the tests and TrimLauncher.
 */
public final class TrimHost {

    public static final File SAMPLE = new File("src/test/resources/sample.mp4");

    private TrimHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants storage, tells the media shadows about the video and serves ResizeService. */
    public static void prepare(File video) throws IOException {
        grantStorage();
        describe(video);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        int blocks = (int) Math.min(Integer.MAX_VALUE, storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(storage, blocks, blocks, blocks);
        Intent bind = new Intent().setClassName(app(), ResizeService.class.getName());
        ResizeService service = Robolectric.buildService(ResizeService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), ResizeService.class), service.onBind(bind));
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Tells MediaMetadataRetriever, MediaExtractor and MediaPlayer what the file holds, read from
     * it with mp4parser. A file that is no MP4 is left unknown, as the framework would.
     */
    public static void describe(File video) throws IOException {
        String path = video.getPath();
        String uri = Uri.fromFile(video).toString();
        long durationMs;
        try (IsoFile iso = new IsoFile(video)) {
            if (!iso.getBoxes().isEmpty() && !"ftyp".equals(iso.getBoxes().get(0).getType())) {
                return;
            }
            MovieHeaderBox header = Path.getPath(iso, "moov/mvhd");
            if (header == null) {
                return;
            }
            durationMs = header.getDuration() * 1000 / header.getTimescale();
            FileTypeBox type = Path.getPath(iso, "ftyp");
            boolean threeGp = type != null && type.getMajorBrand().startsWith("3g");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, threeGp ? "video/3gpp" : "video/mp4");
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                SampleDescriptionBox descriptions = Path.getPath(track, "mdia/minf/stbl/stsd");
                String mime = mimeOf(descriptions.getSampleEntry().getType());
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, mime);
                if (mime.startsWith("video/")) {
                    int width = (int) track.getTrackHeaderBox().getWidth();
                    int height = (int) track.getTrackHeaderBox().getHeight();
                    format.setInteger(MediaFormat.KEY_WIDTH, width);
                    format.setInteger(MediaFormat.KEY_HEIGHT, height);
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                }
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
            }
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    private static void addMetadata(String path, int key, String value) {
        ShadowMediaMetadataRetriever.addMetadata(path, key, value);
    }

    private static String mimeOf(String sampleEntry) {
        switch (sampleEntry) {
            case "avc1":
            case "avc3":
                return "video/avc";
            case "hvc1":
            case "hev1":
                return "video/hevc";
            case "mp4v":
                return "video/mp4v-es";
            case "s263":
                return "video/3gpp";
            case "mp4a":
                return "audio/mp4a-latm";
            case "samr":
                return "audio/3gpp";
            case "sawb":
                return "audio/amr-wb";
            default:
                return (sampleEntry.startsWith("s") ? "audio/" : "video/") + sampleEntry;
        }
    }

    /** A copy of the video in a fresh folder, as a calling app's own file. */
    public static File copyInto(File video, File folder) throws IOException {
        folder.mkdirs();
        File copy = new File(folder, video.getName());
        Files.copy(video.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** The intent a calling app sends; caller and outputPath may be null. */
    public static Intent intent(File video, String caller, long sizeKiB, String outputPath) {
        Intent intent = new Intent(app(), TrimActivity.class);
        intent.putExtra("uri", Uri.fromFile(video));
        if (caller != null) {
            intent.putExtra("CALLER_APP", caller);
        }
        intent.putExtra("VIDEO_OUTPUT_SIZE", sizeKiB);
        if (outputPath != null) {
            intent.putExtra("VIDEO_OUTPUT_PATH", outputPath);
        }
        return intent;
    }

    /**
     * Starts TrimActivity as a calling app would, with the host prepared for the video; when it
     * asks for landscape, the screen turns as a phone's would.
     */
    public static ActivityController<TrimActivity> launch(File video, String caller, long sizeKiB,
            String outputPath) throws IOException {
        prepare(video);
        ActivityController<TrimActivity> controller = setup(intent(video, caller, sizeKiB, outputPath));
        if (controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange(new Configuration(app().getResources().getConfiguration()));
        }
        idle();
        return controller;
    }

    private static final List<ActivityController<TrimActivity>> started = new ArrayList<>();

    /** Creates, starts and resumes TrimActivity; closeAll ends it. */
    public static ActivityController<TrimActivity> setup(Intent intent) {
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class, intent);
        started.add(controller);
        return controller.setup();
    }

    /** Takes every activity that setup started to its end, as leaving the app would. */
    public static void closeAll() {
        for (ActivityController<TrimActivity> controller : started) {
            controller.close();
        }
        started.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an action bar button (R.id.action_done or R.id.action_cancel). */
    public static void tapActionBar(Activity activity, int id) {
        activity.getActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    /** Drags a view with one finger from fromX to toX (screen x). */
    public static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1] == 0 ? fromX : toX, 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    public static long durationMs(File mp4) throws Exception {
        try (IsoFile iso = new IsoFile(mp4)) {
            MovieHeaderBox header = Path.getPath(iso, "moov/mvhd");
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }

    public static long seconds(Activity activity, int id) {
        String[] parts = ((TextView) activity.findViewById(id)).getText().toString().trim().split(":");
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Done, a name in the dialog, OK. */
    public static void saveAs(Activity activity, String name) throws Exception {
        saveAs(activity, name, () -> { });
    }

    /** Done, a name in the dialog, then beforeOk, then OK. */
    public static void saveAs(Activity activity, String name, Step beforeOk) throws Exception {
        tapActionBar(activity, R.id.action_done);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.save_edit)).setText(name);
        beforeOk.run();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Drags the left trim handle (easy share, photoring) that fraction along the timeline. */
    public static void moveLeftHandle(Activity activity, float fraction) {
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
        int timeline = activity.getResources().getDisplayMetrics().widthPixels
                - 2 * activity.getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left_photoring);
        drag(activity.findViewById(R.id.left_trim_bar), margin, margin + timeline * fraction + 2);
    }

    /** Runs the main looper, letting background work go on, until done or the timeout. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /**
     * Managed dialogs as Android runs them: Robolectric's own showDialog calls only the one-argument
     * onCreateDialog, which the activity does not override.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ActivityReflector.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(ActivityReflector.class, activity).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(ActivityReflector.class, activity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface ActivityReflector {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }
    }

    /** Toasts as Android makes them: Robolectric's makeText refuses the null text that Android takes. */
    @Implements(Toast.class)
    public static class Toasts extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    /**
     * The video decoder's stand-in, for the launcher's screen: Robolectric decodes no frames, so
     * each asked-for frame is a plain one of the video's size, its grey set by the time.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Frames extends ShadowMediaMetadataRetriever {
        @RealObject
        private MediaMetadataRetriever retriever;

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int grey = (int) (64 + (timeUs / 1000 / 50) % 160);
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(grey, grey, grey));
            return frame;
        }
    }

    /** The media scanner: it reports each scanned file back with its uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }
}
