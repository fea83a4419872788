/*
 * Runs a whole export on its own thread. It holds a screen wake lock and calls the native
 * exportProject to write the project to the target name with .tmp appended. It then reports the
 * result as a completed, cancelled or failed message on the shared export handler. Stop, pause and
 * resume are forwarded straight to the native engine from whichever thread calls them.
 */
package com.samsung.app.newtrim.export;

import android.content.Context;
import android.os.PowerManager;

import com.samsung.app.share.via.external.TranscodeElement;
import com.samsung.app.video.editor.external.NativeInterface;
import com.sec.android.app.newtrim.VPTrimApp;

public class ExportThread extends Thread {

    private TranscodeElement mTranscodeElement;

    private String fileName;

    private PowerManager.WakeLock wakelock;

    public ExportThread() {

        // The element and output name are read from VPTrimApp.gExport when the thread object is
        // built, not when it runs.
        mTranscodeElement = VPTrimApp.gExport.getTranscodeElement();
        fileName = VPTrimApp.gExport.getFileName();

    }

    @Override
    public void run() {
        wakelock = null;
        try {
            PowerManager pMgr = (PowerManager) VPTrimApp.getSystemService(Context.POWER_SERVICE);
            wakelock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "VE Export Thread");
            wakelock.acquire();

            mTranscodeElement.setFullMovieDuration((int) mTranscodeElement.getTotalDuration());

            // The wake lock is released only after exportProject returns, so it stays held for the
            // whole call.
            int res = NativeInterface.getInstance().exportProject(
                    mTranscodeElement, fileName + ".tmp", false);

            if (wakelock != null && wakelock.isHeld()) {
                wakelock.release();
            }
            // Result 1 is reported as completed and result 28 as stopped. Anything else is
            // reported as an error.
            if (res == 1) {
                VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_COMPLETED, 10);
            } else if (res == 28) {
                VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_CANCELLED, 10);
            } else {
                VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_FAILED, 10);
            }

        } catch (Exception ex) {
            // Any exception releases the lock if it is still held and is reported as a failure,
            // like an unrecognised result.
            ex.printStackTrace();
            if (wakelock != null && wakelock.isHeld()) {
                wakelock.release();
            }
            VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_FAILED, 10);
        }
    }

    public void stopExport() {
        NativeInterface.getInstance().stopExport();
    }

    public void pauseExport() {
        NativeInterface.getInstance().pauseExport();
    }

    public void resumeExport() {
        NativeInterface.getInstance().resumeExport();
    }

    /**
     * Returns the part after the last slash, or the whole name when it contains no slash.
     */
    public String getFileName() {
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

}
