/*
 * Runs one trim export through a bound export service and reports it to an Adapter on the main
 * thread. start sets the output path and resolution, then binds the service. When the connection
 * arrives, the service export begins and ThreadHandler polls progress every mDelay milliseconds.
 * On completion the handler renames the temporary file, unbinds and triggers a media scan. While
 * bound, a process observer stops the export when one of the listed packages comes to the
 * foreground. An adapter and a TranscodeElement must be set before start.
 */
package com.samsung.app.newtrim.export;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.app.share.via.external.TranscodeElement;
import com.sec.android.app.newtrim.Utils;
import com.sec.android.app.newtrim.VPTrimApp;

import java.io.File;
import java.lang.reflect.Method;

/**
 * exportState is only ever set to STATE_EXPORT_STOPPED or STATE_EXPORT_STARTED here.
 */
public class Export implements AudioManager.OnAudioFocusChangeListener, ProcessObserverHandler.ProcessObserverCallback {
    public static final int MSG_EXPORT_CANCELLED = 2;
    public static final int MSG_EXPORT_COMPLETED = 1;
    public static final int MSG_EXPORT_FAILED = 0;
    public static final int MSG_EXPORT_STARTED = 3;
    public static final int MSG_EXPORT_UPDATE = 4;
    public static final int STATE_EXPORT_PAUSED = 2;
    public static final int STATE_EXPORT_STARTED = 1;
    public static final int STATE_EXPORT_STOPPED = 0;
    /**
     * Packages whose move to the foreground stops a running export. Each is compared
     * case-insensitively with the first package of the reporting uid. Our own package is listed,
     * but onForegroundActivitiesChanged filters it out first.
     */
    private static final String[] sHWResourceMongers = {"com.sec.android.app.vefull", "com.sec.android.app.vepreload", "com.samsung.app.slowmotion", "com.samsung.app.highlightplayer", "com.sec.android.app.clipvideo", "com.sec.android.app.camera", "com.samsung.android.video", "com.samsung.everglades.video", "com.samsung.app.newtrim"};
    /**
     * Static, so it is shared by every Export instance. It stays 2 until start sets it to 4, and
     * initExportProgress looks up the video bit rate with it.
     */
    private static int resEnumValue = 2;
    private Activity mActivity;
    public Adapter mAdapter = null;
    private TranscodeElement mTrans = null;
    /**
     * Bound to the main looper, so every adapter callback made from handleMessage runs on the UI
     * thread.
     */
    private final ThreadHandler mHandler = new ThreadHandler(Looper.getMainLooper());
    private String mFileName = null;
    private boolean IsSytemPausedExport = false;
    private final ExportServiceConnection mConnection = new ExportServiceConnection();
    private IExportService mService = null;
    private int exportState = STATE_EXPORT_STOPPED;
    /**
     * Set by initExportProgress. While it truncates to 0, the file-based progress in
     * getExportProgress stays at 0.
     */
    private float estimatedSize = 0.0f;
    private boolean isBGExport = true;
    private Object mProcessObserver = null;
    /**
     * Cached handle to the ".tmp" output file. initExportProgress resets it so a new export builds
     * it again.
     */
    private File expFile = null;

    /**
     * Every hook is a no-op or returns a default, so subclasses override only what they need.
     */
    public static abstract class Adapter {
        public void onExportStarted() {
        }

        public void onExportDropped() {
        }

        public void onExportStopped() {
        }

        public void onExportCompleted() {
        }

        public void onExportFailed() {
        }

        public void onExportFinished(boolean playSelected, Uri uri) {
        }

        public void onExportProgressUpdate(int progress) {
        }

        /**
         * Returning false makes onServiceConnected post MSG_EXPORT_FAILED instead of starting the
         * service export.
         */
        public boolean clearNativeJobBeforeExport() {
            return true;
        }

        protected String getExportResolution(int resolutionValue) {
            // A value of -1 yields a single space; any other value yields its label wrapped as " (
            // label ) ".
            return resolutionValue == -1 ? " " : " ( " + Utils.exportResolutionString(resolutionValue) + " ) ";
        }

        public void onScanCompletedAfterExport(Uri uri) {
        }

        public int getExportMode() {
            return 0;
        }

        public TranscodeElement.ExportParameters getExportParameters() {
            return null;
        }

        public int getResolutionValue() {
            return Export.resEnumValue;
        }

        public void onPreviousExportCancelled(String cancellingActivityClass) {
        }
    }

    /**
     * Stops the service export without touching exportState or pending update messages, tells the
     * old adapter, then installs the new one. Any handler message processed afterwards goes to the
     * new adapter.
     */
    public void cancelPreviousExport(Adapter newAdapter, String cancellingActivityTag) {
        if (this.mService == null) {
            return;
        }
        try {
            this.mService.stopExport();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Utils.criticalLog("JORDAN", "<<<<<<<<<<<<<<<<<<<<<< mAdapter == null? : " + (this.mAdapter == null));
        if (this.mAdapter != null) {
            this.mAdapter.onPreviousExportCancelled(cancellingActivityTag);
        }
        setAdapter(newAdapter);
    }

    /**
     * Pending updates are removed first, so no progress callback arrives after the stop. With no
     * bound service this does nothing.
     */
    public void stopExport() {
        if (this.mService == null) {
            return;
        }
        try {
            this.mHandler.removeMessages(MSG_EXPORT_UPDATE);
            this.mService.stopExport();
            setExportState(STATE_EXPORT_STOPPED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIsBackgroundExport(boolean isBackground) {
        this.isBGExport = isBackground;
    }

    public boolean getIsBackgroundExport() {
        return this.isBGExport;
    }

    private void setExportState(int state) {
        this.exportState = state;
    }

    public void setTranscodeElement(TranscodeElement trans) {
        this.mTrans = trans;
    }

    public TranscodeElement getTranscodeElement() {
        return this.mTrans;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * A RemoteException counts as still running (returns true), which is the opposite of how
     * getExportState treats it.
     */
    public boolean isExportRunning() {
        try {
            if (this.mService == null || !this.mService.isEThreadAlive()) {
                return false;
            }
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Brings the cached state in line with the service: an unbound service or a dead export thread
     * forces STATE_EXPORT_STOPPED, which ends the update loop.
     */
    private int getExportState() {
        try {
            if (this.mService == null || !this.mService.isEThreadAlive()) {
                setExportState(STATE_EXPORT_STOPPED);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return this.exportState;
    }

    /**
     * Binding is asynchronous; the export itself starts only in
     * ExportServiceConnection.onServiceConnected.
     */
    private void initService() {
        Intent mIntent = new Intent();
        mIntent.setClassName("com.samsung.app.newtrim", "com.samsung.app.newtrim.export.ExportService");
        VPTrimApp.bindToService(mIntent, this.mConnection);
        registerProcessMonitor();
    }

    /**
     * Unbinds only if a service was connected, but always unregisters the process monitor. Any
     * exception is printed and swallowed.
     */
    private void releaseService() {
        try {
            if (this.mService != null) {
                VPTrimApp.unbindFromService(this.mConnection);
            }
            unregisterProcessMonitor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the final ".mp4" path, so it must run after MSG_EXPORT_COMPLETED has renamed the
     * temporary file.
     */
    private void runMediaScanner() {
        String[] exPath = {getFileName()};
        MediaScannerConnection.scanFile(this.mActivity, exPath, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (Export.this.mAdapter != null) {
                    Export.this.mAdapter.onScanCompletedAfterExport(uri);
                }
            }
        });
    }

    class ThreadHandler extends Handler {
        /**
         * Polling interval in milliseconds; start replaces it only when given a non-zero delay.
         */
        int mDelay = 1000;
        int mProgress = 0;

        public ThreadHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXPORT_FAILED:
                    Export.this.releaseService();
                    removeMessages(MSG_EXPORT_UPDATE);
                    Export.this.setExportState(STATE_EXPORT_STOPPED);
                    this.mProgress = 0;
                    // The service is unbound and polling cleared before the adapter hears of the
                    // failure.
                    Export.this.mAdapter.onExportFailed();
                    return;
                case MSG_EXPORT_COMPLETED:
                    // The service writes to fileName + ".tmp", and the finished file is moved to
                    // its final name here. Progress is forced to 100 before onExportCompleted.
                    String fromPath = Export.this.mFileName + ".tmp";
                    File mFrom = new File(fromPath);
                    File mTo = new File(Export.this.mFileName);
                    mFrom.renameTo(mTo);
                    Export.this.mAdapter.onExportProgressUpdate(100);
                    Export.this.mAdapter.onExportCompleted();
                    Export.this.releaseService();
                    Export.this.runMediaScanner();
                    removeMessages(MSG_EXPORT_UPDATE);
                    Export.this.setExportState(STATE_EXPORT_STOPPED);
                    this.mProgress = 0;
                    return;
                case MSG_EXPORT_CANCELLED:
                    Export.this.releaseService();
                    removeMessages(MSG_EXPORT_UPDATE);
                    Export.this.setExportState(STATE_EXPORT_STOPPED);
                    this.mProgress = 0;
                    try {
                        // Exceptions from the adapter's stop callback are printed and swallowed.
                        Export.this.mAdapter.onExportStopped();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case MSG_EXPORT_STARTED:
                    // Computes the size estimate first, so the first poll after mDelay
                    // milliseconds has a denominator.
                    Export.this.initExportProgress(Export.this.mFileName);
                    this.mProgress = 0;
                    sendEmptyMessageDelayed(MSG_EXPORT_UPDATE, this.mDelay);
                    return;
                case MSG_EXPORT_UPDATE:
                    // Dropping queued duplicates keeps a single polling chain. The loop
                    // reschedules itself, and reports, only while getExportState is not stopped.
                    removeMessages(MSG_EXPORT_UPDATE);
                    this.mProgress = Export.this.getExportProgress();
                    if (Export.this.getExportState() != STATE_EXPORT_STOPPED) {
                        sendEmptyMessageDelayed(MSG_EXPORT_UPDATE, this.mDelay);
                        Export.this.mAdapter.onExportProgressUpdate(this.mProgress);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    class ExportServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            try {
                Export.this.mService = IExportService.Stub.asInterface(boundService);
                if (Export.this.mService != null) {
                    if (Export.this.mAdapter.clearNativeJobBeforeExport()) {
                        Export.this.mService.startExport();
                        Export.this.setExportState(STATE_EXPORT_STARTED);
                        Export.this.mHandler.sendEmptyMessageDelayed(MSG_EXPORT_STARTED, 10L);
                        Export.this.mAdapter.onExportStarted();
                        return;
                    }
                    Export.this.mHandler.sendEmptyMessageDelayed(MSG_EXPORT_FAILED, 10L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference turns stopExport and cancelPreviousExport into no-ops and
            // makes service-based progress read 0.
            Export.this.mService = null;
        }
    }

    /**
     * Does nothing without an adapter; with one, mTrans must be non-null. Resolution 4 is forced
     * on both the transcode element and the static value. For example, fileName "clip" becomes
     * Utils.EXPORT_PATH + "clip.mp4".
     */
    public void start(String fileName, int pos, int customizedProgressUpdateDelay) {
        if (this.mAdapter != null) {
            this.mTrans.setResolutionEnumValue(4);
            resEnumValue = 4;
            this.mFileName = Utils.EXPORT_PATH + fileName + ".mp4";
            if (customizedProgressUpdateDelay != 0) {
                this.mHandler.mDelay = customizedProgressUpdateDelay;
            }
            initService();
        }
    }

    public void onExportProgressCancelled() {
        stopExport();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Two sources of progress: the service itself on JNI_VERSION_T, otherwise the temporary file's
     * size against the estimate. For example, an estimate of 5000 and a 2500-byte file give
     * (100*2500)/5000 = 50. A result over 100 is logged and capped at 100.
     */
    public int getExportProgress() {
        int result;
        if (VPTrimApp.getJNIVersion() != VPTrimApp.JNI_VERSION_T) {
            // Progress is derived from the size of the temporary output file against the estimate
            int progress = 0;
            if (this.expFile == null) {
                this.expFile = new File(this.mFileName + ".tmp");
            }
            if (((int) this.estimatedSize) != 0 && this.expFile != null && this.expFile.exists() && this.expFile.isFile()) {
                long sz = this.expFile.length();
                progress = (int) ((100 * sz) / this.estimatedSize);
            }
            if (progress > 100) {
                Utils.criticalLog("EXPORT", "progress " + progress + "%, exceeded 100% ");
                progress = 100;
            }
            return progress;
        }
        try {
            // A service that has disconnected, for example after its process died, reports 0.
            result = this.mService != null ? this.mService.getExportProgress() : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    public float getEstimatedFileSize() {
        return this.estimatedSize;
    }

    public void initExportProgress(String fileName) {
        // Dropping the cached file makes the next poll build a new handle for the current
        // mFileName.
        this.expFile = null;
        int videoBitRate = Utils.getVideoBitRate(resEnumValue);
        int audioBitRate = 128;
        // getTotalDuration is divided by 1000 before use. For example, a video rate of 8000, an
        // audio rate of 128 and a total of 10000 give 10 s, so (80000 + 1280) / 8 * 1024 =
        // 10403840.
        float duration = this.mTrans.getTotalDuration() / 1000.0f;
        this.estimatedSize = (((videoBitRate * duration) + (audioBitRate * duration)) / 8.0f) * 1024.0f;
    }

    public int getExportMode() {
        return this.mAdapter.getExportMode();
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
    }

    public TranscodeElement.ExportParameters getExportParameters() {
        return this.mAdapter.getExportParameters();
    }

    public int getResolutionValue() {
        return this.mAdapter.getResolutionValue();
    }

    /**
     * Registers the observer on IActivityManager by reflection, using the observer class that
     * ProcessObserverHandler supplies. If the method lookup fails, the invoke throws and is
     * caught, so the export goes on without foreground monitoring.
     */
    private void registerProcessMonitor() {
        IActivityManager am = ActivityManagerNative.getDefault();
        Method reg_method = null;
        this.mProcessObserver = ProcessObserverHandler.newInstance(this);
        try {
            reg_method = IActivityManager.class.getMethod("registerProcessObserver", ProcessObserverHandler.getProcessObserverClass());
        } catch (NoSuchMethodException e) {
        }
        try {
            reg_method.invoke(am, this.mProcessObserver);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Unregisters the same observer instance that registerProcessMonitor created; failures are
     * printed only.
     */
    private void unregisterProcessMonitor() {
        IActivityManager am = ActivityManagerNative.getDefault();
        Method unreg_method = null;
        try {
            unreg_method = IActivityManager.class.getMethod("unregisterProcessObserver", ProcessObserverHandler.getProcessObserverClass());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            unreg_method.invoke(am, this.mProcessObserver);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        String[] packagesName = this.mActivity.getPackageManager().getPackagesForUid(uid);
        String ourPackage = VPTrimApp.getPackageName();
        if (!foregroundActivities || this.exportState != STATE_EXPORT_STARTED || packagesName[0].compareToIgnoreCase(ourPackage) == 0) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= sHWResourceMongers.length) {
                return;
            }
            if (packagesName[0].compareToIgnoreCase(sHWResourceMongers[i]) != 0) {
                i++;
            } else {
                Utils.criticalLog("BG_EXPORT", packagesName[0] + " is launching, Pausing Our Export for " + ourPackage);
                stopExport();
                return;
            }
        }
    }

    private void setIsSytemPausedExport() {
        this.IsSytemPausedExport = true;
    }

    public boolean getIsSytemPausedExport() {
        return this.IsSytemPausedExport;
    }
}
