/*
 * Checks the rules the trims depend on: which names the save dialog accepts, a selection capped at
 * the video's length, the output size limits per caller, the one second kept between easyshare
 * handles, the easyshare discard dialog, the free-space checks, and what a failed trim leaves
 * behind. Each test starts the activity through TrimTestBase or builds it directly, drives it with
 * TrimHost's helpers, and checks the toasts, dialogs, files and whether the activity finishes.
 */
package com.samsung.app.newtrim;

import static com.samsung.app.newtrim.TrimHost.idle;
import static com.samsung.app.newtrim.TrimHost.latestDialog;
import static com.samsung.app.newtrim.TrimHost.moveLeftHandle;
import static com.samsung.app.newtrim.TrimHost.saveAs;
import static com.samsung.app.newtrim.TrimHost.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.app.newtrim.trimactivity.TrimActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The rules that the jobs rest on: the name, the size, the handles, the storage and failures. */
public class TrimRulesTest extends TrimTestBase {

    @Test
    public void nameDialogRefusesBadCharactersBlankAndTakenNames() throws Exception {
        TrimActivity activity = start(null, 40);
        new File(outputPath).mkdirs();
        assertTrue(new File(outputPath, "taken.mp4").createNewFile());
        // With sample_001.mp4 already taken, the dialog proposes sample_002.
        assertTrue(new File(outputPath, "sample_001.mp4").createNewFile());
        TrimHost.tapActionBar(activity, R.id.action_done);
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.save_edit);
        TextView exists = dialog.findViewById(R.id.exp_textView1);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("sample_002", name.getText().toString());

        // A blank name disables OK, as does an existing one.
        name.setText("   ");
        assertFalse(ok.isEnabled());
        name.setText("taken");
        assertFalse(ok.isEnabled());
        // "taken " with a trailing space still counts as taken, so the name is compared without
        // surrounding blanks, and the warning names the .mp4 file.
        name.setText("taken ");
        assertFalse(ok.isEnabled());
        assertEquals(View.VISIBLE, exists.getVisibility());
        assertEquals("A file with this name already exists - taken.mp4", exists.getText().toString());
        name.setText("free");
        assertTrue(ok.isEnabled());
        assertEquals(View.GONE, exists.getVisibility());
        // Each forbidden character is dropped from the field as it is typed and raises the
        // "Invalid character." toast; substring(1, 2) picks the middle character, e.g. "/" in
        // "a/b".
        for (String bad : new String[]{"a/b", "c:d", "e*f", "g?h", "i|j"}) {
            name.setText(bad);
            assertFalse(name.getText().toString(), name.getText().toString().contains(bad.substring(1, 2)));
            assertEquals("Invalid character.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void selectionIsNeverLongerThanTheVideo() throws Exception {
        // A 2000 KiB limit would allow more than the 6 s sample, yet the right handle stops at 6
        // s.
        TrimActivity activity = start(null, 2000);
        assertEquals(0, seconds(activity, R.id.leftTime));
        assertEquals(6, seconds(activity, R.id.rightTime));
    }

    @Test
    public void outputSizeOutsideTheLimitsIsRefused() throws Exception {
        // photoring refuses above 2000 KiB with one toast and 0 with another; the attaching case
        // refuses 0 as unsupported.
        Object[][] cases = {
                {"photoring", 2001L, "Output file size > 2KB"},
                {"photoring", 0L, "Output file size < 0 "},
                {null, 0L, "This video is not supported."},
        };
        video = TrimHost.copyInto(TrimHost.SAMPLE, folder.newFolder("in"));
        TrimHost.prepare(video);
        for (Object[] c : cases) {
            // Only create runs, so each refusal is shown and finishes during onCreate.
            TrimActivity activity = Robolectric.buildActivity(TrimActivity.class,
                    TrimHost.intent(video, (String) c[0], (Long) c[1], folder.getRoot().getPath() + "/")).create().get();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void easyShareHandlesStayOneSecondApart() throws Exception {
        TrimActivity activity = start("easyshare", 0);
        // Dragging the left handle all the way right stops it at 5 s, one second before the right
        // handle at 6 s, with a toast.
        moveLeftHandle(activity, 1f);
        assertEquals(5, seconds(activity, R.id.leftTime));
        assertEquals(6, seconds(activity, R.id.rightTime));
        assertEquals("The trimmed video must be at least 1 second long.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void easyShareCancelAfterAChangeOffersDiscardAndSave() throws Exception {
        TrimActivity activity = start("easyshare", 0);
        moveLeftHandle(activity, 1 / 3f);
        // After a change, Cancel asks whether to discard: Save opens the name dialog and keeps the
        // activity open, while the negative button finishes it.
        TrimHost.tapActionBar(activity, R.id.action_cancel);
        AlertDialog discard = latestDialog();
        assertEquals("Save", discard.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", discard.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(latestDialog().findViewById(R.id.save_edit) instanceof EditText);
        assertFalse(activity.isFinishing());

        TrimHost.tapActionBar(activity, R.id.action_cancel);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooLittleFreeSpaceStopsTheTrimAndEnoughLetsItRun() throws Exception {
        TrimActivity easyShare = start("easyshare", 0);
        moveLeftHandle(easyShare, 1 / 3f);
        // registerStats takes total, free and available blocks; with none free, Done only toasts
        // and opens no name dialog, so the latest dialog is still the earlier one.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        AlertDialog before = latestDialog();
        TrimHost.tapActionBar(easyShare, R.id.action_done);
        assertEquals("Not enough space. Delete some items and try again.", ShadowToast.getTextOfLatestToast());
        assertSame(before, latestDialog());
        // 400 KiB free holds the 47 KB input's cut.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        saveAs(easyShare, "fits");
        assertTrue(TrimHost.runUntil(easyShare::isFinishing, 20000));
        assertTrue(new File(video.getParent(), "fits.mp4").exists());

        // The attaching case checks space only once a name is given, and then toasts its own
        // message, writes nothing and stays open.
        TrimActivity attaching = TrimHost.launch(video, null, 40, outputPath).get();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        saveAs(attaching, "clip");
        idle();
        assertEquals("Not enough storage space.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(outputPath, "clip.mp4").exists());
        assertFalse(attaching.isFinishing());
    }

    @Test
    public void aFailedTrimRemovesItsOutputAndFinishes() throws Exception {
        TrimActivity activity = start(null, 40);
        File output = new File(outputPath, "bad.mp4");
        // A folder made where the output file goes makes the encode fail; the activity finishes,
        // the path is removed and the result is not RESULT_OK.
        saveAs(activity, "bad", () -> assertTrue(output.mkdirs()));
        assertTrue(TrimHost.runUntil(activity::isFinishing, 20000));
        assertFalse(output.exists());
        assertNotSame(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // An output folder that cannot be made stops the trim before it starts.
        TrimActivity blocked = TrimHost.launch(video, null, 40, folder.newFile("file").getPath() + "/out/").get();
        // This output path runs through a regular file, so its folder cannot be made: saveAs shows
        // "Trimming failed." and the activity stays open.
        saveAs(blocked, "clip");
        idle();
        assertEquals("Trimming failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(blocked.isFinishing());
    }
}
