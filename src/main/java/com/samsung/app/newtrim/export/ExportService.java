/*
 * Exposes export control to bound clients through an IExportService binder and chooses the back
 * end by JNI version. With JNI_VERSION_T it drives an ExportInterface through a local Adapter;
 * otherwise it runs an ExportThread. Both back ends report the outcome as a completed, cancelled
 * or failed message on the handler of VPTrimApp.gExport.
 */
package com.samsung.app.newtrim.export;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;

import com.samsung.app.share.via.external.TranscodeElement;
import com.sec.android.app.newtrim.VPTrimApp;

public class ExportService extends Service {

    private ExportThread eThread = null;

    private ExportInterface mExpInterface = null;

    private int prevProgress = 0;

    public volatile boolean defaultPaused = false;

    /**
     * Turns ExportInterface callbacks into messages on the shared export handler, each sent 10 ms
     * later. Start, pause and resume send nothing, and getCurrentTranscodeElement returns null.
     */
    private ExportInterface.Adapter mAdapter = new ExportInterface.Adapter() {
        @Override
        public void onExportStarted() {
        }

        @Override
        public void onExportCompleted() {
            prevProgress = 0;
            VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_COMPLETED, 10);
        }

        @Override
        public void onExportStopped() {
            VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_CANCELLED, 10);
        }

        @Override
        public void onError() {
            VPTrimApp.gExport.getHandler().sendEmptyMessageDelayed(Export.MSG_EXPORT_FAILED, 10);
        }

        @Override
        public TranscodeElement getCurrentTranscodeElement() {
            return null;
        }
    };

    @Override
    public IExportService.Stub onBind(Intent arg0) {
        // Each bind returns a new stub, but all stubs share the service's fields, so a stop from
        // one client acts on an export started by another.
        return new IExportService.Stub() {

            @Override
            public void startExport() throws RemoteException {
                if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T){
                    // Every start builds a fresh ExportInterface and replaces the reference, so
                    // later stop, progress and liveness calls act on the newest one.
                    mExpInterface = new ExportInterface();
                    mExpInterface.setAdapter(mAdapter);
                    mExpInterface.play(0);
                } else {
                    eThread = new ExportThread();
                    eThread.start();
                }
            }

            @Override
            public void stopExport() throws RemoteException {
                if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T){
                    if (mExpInterface != null) {
                        mExpInterface.stop();
                    }
                } else {
                    if (eThread != null) {
                        eThread.stopExport();
                    }
                }
            }

            @Override
            public int getExportProgress() {
                int expProgress = 0;
                // Only the ExportInterface path reports progress; the thread path, and a service
                // with no export started, return 0.
                if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T){
                    if (mExpInterface != null) {
                        expProgress = mExpInterface.getExportProgress();
                    }
                } 
                return expProgress;
            }

            @Override
            public boolean isEThreadAlive() throws RemoteException {
                boolean isExportOn = false;
                // On the ExportInterface path a paused export counts as on, because isPlaying
                // includes PAUSED. On the thread path, the thread must still be alive.
                if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T){
                    if (mExpInterface != null) {
                        isExportOn = mExpInterface.isPlaying();
                    }
                } else {
                    if (eThread != null && eThread.isAlive()) {
                        isExportOn = true;
                    }
                }
                return isExportOn;
            }

        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
