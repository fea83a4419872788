/*
 * Drives a video export through the native engine as a small state machine and reports the outcome
 * to an Adapter. play starts the engine with the transcode element and export parameters taken
 * from the app's shared export object. pause, resume and stop act only from the states that allow
 * them, and the engine listener turns completion and failure events into a stop posted to the main
 * thread. Each step first writes a pending mNextState, then a completion handler commits it to
 * mCurrentState and posts the matching Adapter callback through a main-looper Handler. A screen
 * wake lock is held while the export runs and released on pause, stop or error.
 */
package com.samsung.app.newtrim.export;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.samsung.app.share.via.external.TranscodeElement;
import com.samsung.app.video.editor.external.NativeInterface;
import com.sec.android.app.newtrim.Utils;
import com.sec.android.app.newtrim.VPTrimApp;

public class ExportInterface implements PlayerInterface {

    /** To hold current state of player. <br>
     * See below fields */
    private volatile int mCurrentState;

    /** To hold next state of player. <br>
     * See below fields */
    private volatile int mNextState;

    /**
     * These state values are only ever compared for equality, never by order, so PAUSED being 5
     * and ERROR being -1 does not matter.
     */
    private static final int EXPORT_STATE_IDLE = 0;

    /**
     * INIT is written to mNextState while the native start or resume call is in flight. It never
     * becomes mCurrentState, because each completion handler commits only PLAYING, PAUSED or IDLE.
     */
    private static final int EXPORT_STATE_INIT = 1;

    private static final int EXPORT_STATE_PLAYING = 2;

    private static final int EXPORT_STATE_PAUSED = 5;

    private static final int EXPORT_STATE_ERROR = -1;

    /**
     * The engine listener sets this when playback completes while PLAYING, and
     * handleExportStopEventCompletion reads and clears it. As a result, the stop that follows is
     * reported as a completion rather than a cancel.
     */
    private boolean isCompleted = false;

    /**
     * Receives callbacks on the main thread. Each posted runnable checks it for null, so with no
     * adapter set the notification is simply dropped.
     */
    public Adapter mAdapter;

    private PowerManager.WakeLock wakelock;

    /**
     * Engine position returned by the native pause. getExportProgress uses it while PAUSED, and
     * resume restarts from it.
     */
    private int mLastPausedTime = 0;

    /**
     * Bound to the main looper, so every Adapter callback and every stop triggered by an engine
     * event runs on the main thread.
     */
    private Handler mBackendHandler;

    public ExportInterface() {
        mCurrentState = EXPORT_STATE_IDLE;
        mNextState = EXPORT_STATE_IDLE;

        mBackendHandler = new BackEndHandler(Looper.getMainLooper());

        // The transcode element, output name and parameters all come from VPTrimApp.gExport, so
        // that object must be set up before an instance is built.
        mTranscodeElement = VPTrimApp.gExport.getTranscodeElement();
        fileName = VPTrimApp.gExport.getFileName();
        mExpParams = VPTrimApp.gExport.getExportParameters();
        if (mExpParams == null) {
            mExpParams = new TranscodeElement.ExportParameters();
            // The engine writes to a temporary name: the target name with .tmp appended.
            mExpParams.outputFileName = fileName + ".tmp";
            mExpParams.isAfterAutoEdit = false;
            mExpParams.exportMode = VPTrimApp.gExport.getExportMode();
            int expResEnumValue = mTranscodeElement.getResolutionEnumValue();
            // An out-of-range resolution index falls back to row 0 of Utils.EXPORT_RESOLUTIONS.
            // For example, index -1 or an index equal to the table length both become 0. Each row
            // holds the width, then the height.
            if (expResEnumValue < 0 || expResEnumValue >= Utils.EXPORT_RESOLUTIONS.length) {
                expResEnumValue = 0;
                Utils.criticalLog("EXPORT_INTERFACE",
                        "<<<<<< Wrong Export resolution selected: setting to default resolution: "
                                + Utils.EXPORT_RESOLUTIONS[0][0] + "x"
                                + Utils.EXPORT_RESOLUTIONS[0][1]);
            }
            mExpParams.exportWidth = Utils.EXPORT_RESOLUTIONS[expResEnumValue][0];
            mExpParams.exportHeight = Utils.EXPORT_RESOLUTIONS[expResEnumValue][1];

        }
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void setActivity(Activity actvt) {
    }

    /**
     * Acquire wakelock
     */
    private void acquireWakeLock() {
        // A new lock is made only when none is held, so a call during an export keeps the existing
        // lock instead of adding a second one.
        if (wakelock == null || !wakelock.isHeld()) {
            PowerManager pMgr = (PowerManager) VPTrimApp.getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while exporting, and
            // ON_AFTER_RELEASE keeps it on for a short while after release.
            wakelock = pMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "Video Editor - New Export Interface");
            Utils.criticalLog("PLAYER_STATE", "acquiring");
            wakelock.acquire();
        }
    }

    /**
     * Release wakelock
     */
    private void releaseWakeLock() {

        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }
        // Dropping the reference makes the next acquireWakeLock build a fresh lock.
        wakelock = null;
    }

    private TranscodeElement mTranscodeElement;

    private String fileName;

    private TranscodeElement.ExportParameters mExpParams;

    /**
     * Returns the percentage of the total duration reached: the saved pause position while PAUSED,
     * otherwise the live engine position. For example, 30000 of 120000 gives 30000 * 100 / 120000
     * = 25. The float cast keeps the division from truncating before rounding, so 45500 of 100000
     * gives 46 rather than 45.
     */
    public int getExportProgress() {

        long totalDuration = mTranscodeElement.getTotalDuration();
        int percentageCompleted;

        if (mCurrentState == EXPORT_STATE_PAUSED) {
            percentageCompleted = Math.round(((float) mLastPausedTime * 100 / totalDuration));

        } else {
            int currentPosistion = NativeInterface.getInstance().getCurrentPosition();
            percentageCompleted = Math.round(((float) currentPosistion * 100 / totalDuration));
        }
        return percentageCompleted;
    }

    @Override
    public void play(long pos) {
        // Only an idle exporter starts, so a call while playing or paused is ignored.
        if (mCurrentState == EXPORT_STATE_IDLE) {
            _play(pos);
        }
    }

    /**
     * Play backend method.
     */
    private void _play(long pos) {

        // Releasing any lock still held from an earlier run makes acquireWakeLock create and
        // acquire a fresh lock for this run.
        releaseWakeLock();

        try {

            /* aquiring wake lock. */
            acquireWakeLock();

            // Hands the total duration to the element as an int full-movie duration before the
            // engine starts.
            mTranscodeElement.setFullMovieDuration((int) mTranscodeElement.getTotalDuration());

            // Move to initialisation state.
            mNextState = EXPORT_STATE_INIT;

            // The listener is attached before startVeEngine, so events raised during start-up
            // reach it.
            NativeInterface.getInstance().setStackStateListener(mEngineListener);

            // A positive result counts as started; zero or below is treated as failure.
            int play_started = NativeInterface.getInstance().startVeEngine(
                    mTranscodeElement, pos, mExpParams);

            Utils.criticalLog("SANTHOSH", "********************Export Started? "
                    + (play_started > 0));

            if (play_started <= 0) {
                mNextState = EXPORT_STATE_ERROR;
            } else {
                // An engine error event may have set ERROR while startVeEngine was running. This
                // check keeps that value from being overwritten with PLAYING.
                if (mNextState != EXPORT_STATE_ERROR) {
                    mNextState = EXPORT_STATE_PLAYING;
                }
            }

            // We are done with initialisation, handle it
            handleExportPlayEventCompletion();
        } catch (Exception ex) {
            // An exception here posts no Adapter callback and leaves mCurrentState IDLE, with
            // mNextState as last written.
            ex.printStackTrace();
        }
    }

    /**
     * Method to handle post initialisation stuff. Typically called in placed
     * where initialisation should followed as independant transition.
     */
    private void handleExportPlayEventCompletion() {

        Utils.criticalLog("EXPORT_PLAYER_STATE", "handlePlayEventCompletion ==> NextState = "
                + mNextState + " CurrentState = " + mCurrentState);

        if (mCurrentState == EXPORT_STATE_IDLE && mNextState == EXPORT_STATE_IDLE) {
            // The error happend on App side before start of playback
            Utils.criticalLog("PLAYER_STATE",
                    "handlePlayEventCompletion ==> The error happend on App side before start of playback");
            return;
        }

        // Change current state
        if (mNextState == EXPORT_STATE_PLAYING) {
            // Committing PLAYING here is what allows pause, stop and the completion event to act.
            mCurrentState = mNextState;

            // Notify state to client
            mBackendHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.onExportStarted();
                    }
                }
            });
        } else if (mNextState == EXPORT_STATE_ERROR) {
            // Error at backend, notify this.
            mBackendHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.onError();
                    }
                }
            });
            // A stop deferred by the engine listener finds IDLE below and does nothing, so the
            // engine is stopped, the wake lock released and the listener detached here.
            releaseWakeLock();
            NativeInterface.getInstance().stopVeEngine();
            NativeInterface.getInstance().setStackStateListener(null);
            mNextState = EXPORT_STATE_IDLE;
            mCurrentState = EXPORT_STATE_IDLE;
        }

        Utils.criticalLog("EXPORT_PLAYER_STATE", "handlePlayEventCompletion ==> NextState = "
                + mNextState + " CurrentState = " + mCurrentState);
    }

    @Override
    public void pause() {
        // Only a running export can be paused, and _pause checks the state again.
        if (mCurrentState == EXPORT_STATE_PLAYING) {
            _pause();
        }
    }

    /**
     * Pause backend method.
     */
    private void _pause() {
        Utils.criticalLog("EXPORT_PLAYER_STATE", "_pause");
        /* Release wakelock. */
        releaseWakeLock();

        if (EXPORT_STATE_PLAYING == mCurrentState) {
            try {

                Utils.criticalLog("EXPORT_PLAYER_STATE", "calling native _stop");
                // The position is stored before the state changes, so getExportProgress switches
                // to it as soon as PAUSED is committed.
                mLastPausedTime = NativeInterface.getInstance().pause();
                mNextState = EXPORT_STATE_PAUSED;
                handleExportPauseEventCompletion();

                Utils.criticalLog("PLAYER_STATE", "calling wait done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to handle post initialisation stuff. Typically called in placed
     * where initialization should followed as independent transition.
     */
    private void handleExportPauseEventCompletion() {

        Utils.criticalLog("EXPORT_PLAYER_STATE",
                "handleExportPauseEventCompletion ==> NextState = " + mNextState
                        + " CurrentState = " + mCurrentState);

        // _pause sets mNextState to PAUSED just before calling this, so the callback is posted.
        // Both states are then forced to PAUSED whatever mNextState held.
        if (mNextState == EXPORT_STATE_PAUSED) {
            mBackendHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.onExportPaused();
                    }
                }
            });
        }

        // Change current state
        mCurrentState = mNextState = EXPORT_STATE_PAUSED;

        Utils.criticalLog("EXPORT_PLAYER_STATE",
                "handleExportPauseEventCompletion ==> NextState = " + mNextState
                        + " CurrentState = " + mCurrentState);
    }

    @Override
    public void resume(long pos) {
        if (mCurrentState == EXPORT_STATE_PAUSED) {
            // Resumes from mLastPausedTime, the position returned by the native pause, rather than
            // from the pos argument.
            _resume(mLastPausedTime);
        }
    }

    /**
     * Resume backend method.
     */
    private void _resume(long pos) {

        if (EXPORT_STATE_PAUSED == mCurrentState) {

            /* aquiring wake lock. */
            acquireWakeLock();

            // Move to initialization state.
            mNextState = EXPORT_STATE_INIT;

            Utils.criticalLog("SANTHOSH", "*****************going to call resume: ");

            // A negative result is failure and zero or more counts as resumed, whereas
            // startVeEngine treats zero as failure.
            int export_resume = NativeInterface.getInstance().resume((int) pos);

            Utils.criticalLog("SANTHOSH", "********************Export resume? "
                    + (export_resume >= 0));

            if (export_resume < 0) {
                mNextState = EXPORT_STATE_ERROR;
            } else {
                mNextState = EXPORT_STATE_PLAYING;
            }

            // We are done with initialisation, handle it
            handleExportResumeEventCompletion();

        }
    }

    /**
     * Method to handle post initialization stuff. Typically called in placed
     * where resume should followed as independant transition.
     */
    private void handleExportResumeEventCompletion() {
        Utils.criticalLog("EXPORT_PLAYER_STATE",
                "handleExportResumeEventCompletion ==> NextState = " + mNextState
                        + " CurrentState = " + mCurrentState);

        // Change current state
        if (mNextState == EXPORT_STATE_PLAYING) {
            mCurrentState = mNextState;
            mBackendHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.onExportResumed();
                    }
                }
            });
        } else if (mNextState == EXPORT_STATE_ERROR) {
            // Error at backend, notify this.
            mBackendHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.onError();
                    }
                }
            });
            // On failure the wake lock is released and both states return to IDLE, so play is
            // accepted again afterwards.
            releaseWakeLock();
            mCurrentState = EXPORT_STATE_IDLE;
            mNextState = EXPORT_STATE_IDLE;
        }
        Utils.criticalLog("EXPORT_PLAYER_STATE",
                "handleExportResumeEventCompletion ==> NextState = " + mNextState
                        + " CurrentState = " + mCurrentState);
    }

    @Override
    public void stop() {
        // Both a running export and a paused one can be stopped; in any other state the call does
        // nothing.
        if (mCurrentState == EXPORT_STATE_PLAYING || mCurrentState == EXPORT_STATE_PAUSED) {
            _stop(false);
        }
    }

    /**
     * Stop backend method.
     * 
     * @param force
     *            stop even when not playing, paused or in error
     */
    private void _stop(boolean force) {

        Utils.criticalLog("EXPORT_PLAYER_STATE", "_stop");

        /* Release wakelock. */
        releaseWakeLock();

        // Besides PLAYING and PAUSED, a pending ERROR lets the stop posted by the engine listener
        // go ahead even while mCurrentState is still IDLE. The wake lock above is released whether
        // or not this branch runs.
        if (force || EXPORT_STATE_PLAYING == mCurrentState || EXPORT_STATE_PAUSED == mCurrentState
                || EXPORT_STATE_ERROR == mNextState) {
            try {

                Utils.criticalLog("EXPORT_PLAYER_STATE", "calling native _stop");

                NativeInterface.getInstance().stopVeEngine();

                // The error flag must be read before mNextState is reset to IDLE, because the
                // reset erases it.
                boolean isExportError = (mNextState == EXPORT_STATE_ERROR ? true : false);
                mNextState = EXPORT_STATE_IDLE;
                handleExportStopEventCompletion(isExportError);
                Utils.criticalLog("PLAYER_STATE", "calling wait done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to handle post initialization stuff. Typically called in places
     * where initialisation should followed as independant transition.
     */
    private void handleExportStopEventCompletion(final boolean isExportError) {

        Utils.criticalLog("EXPORT_PLAYER_STATE", "handleStopEventCompletion ==> NextState = "
                + mNextState + " CurrentState = " + mCurrentState);

        Utils.criticalLog("EXPORT_PLAYER_STATE", "handleStopEventCompletion ==> isCompleted = "
                + isCompleted);

        // _stop sets mNextState to IDLE before calling this, so the choice rests on isCompleted.
        // If it is true, onExportCompleted is posted and the flag is cleared. Otherwise onError is
        // posted after an engine error, or onExportStopped in every other case.
        if (mNextState == EXPORT_STATE_IDLE && isCompleted) {
            isCompleted = false;
            // Notify state to client
            mBackendHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.onExportCompleted();
                    }
                }
            });

        } else {
            // Notify state to client
            mBackendHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mAdapter != null) {
                        if (isExportError) {
                            mAdapter.onError();
                        } else {
                            mAdapter.onExportStopped();
                        }
                    }
                }
            });
        }

        // Change current state
        mCurrentState = EXPORT_STATE_IDLE;
        mNextState = EXPORT_STATE_IDLE;

        // Detaching the listener ends engine events for this run; play attaches it again.
        NativeInterface.getInstance().setStackStateListener(null);

        Utils.criticalLog("EXPORT_PLAYER_STATE", "handleStopEventCompletion ==> NextState = "
                + mNextState + " CurrentState = " + mCurrentState);
    }

    /**
     * Posts the stop to the main thread instead of running it inside the engine listener.
     * isCompleted is already set, so the stop is reported as completed.
     */
    private void handleExportCompletedEvent() {
        mBackendHandler.post(new Runnable() {

            @Override
            public void run() {
                _stop(false);
            }
        });
    }

    /**
     * Same path as completion, but mNextState is already ERROR, so the posted stop reports
     * onError.
     */
    private void handleExportTimeError() {
        mBackendHandler.post(new Runnable() {

            @Override
            public void run() {
                _stop(false);
            }
        });
    }

    /**
     * These player members play no part in export: setDataSource, seekTo and setVolume do nothing,
     * and both volume getters return 0.
     */
    @Override
    public void setDataSource(String file) {
    }

    @Override
    public void seekTo(long pos) {
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public void setVolume(int vol) {
    }

    @Override
    public void setDataSource(Uri uri) {
    }

    /**
     * A plain Handler on the given looper that adds no message handling and is used only to post
     * runnables.
     */
    private class BackEndHandler extends Handler {

        public BackEndHandler(Looper looper) {
            super(looper);
        }

    }

    /**
     * Maps native player events to export transitions. Configure, display and unregister events
     * are only logged. Completion while PLAYING and the four failure events each lead to a stop
     * posted to the main thread.
     */
    private NativeInterface.previewPlayerStateListener mEngineListener = new NativeInterface.previewPlayerStateListener() {

        @Override
        public void onStateChanged(NativeInterface.playerState state) {

            switch (state) {

                case VT_PREVIEW_PLAYER_DAM_CONFIGURE:
                    Utils.criticalLog("EXPORT_PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_DAM_CONFIGURE");
                    break;
                case VT_PREVIEW_PLAYER_DAM_DISPLAY:
                    Utils.criticalLog("EXPORT_PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_DAM_DISPLAY");
                    break;
                case VT_PREVIEW_PLAYER_DAM_UNREGISTER:
                    Utils.criticalLog("EXPORT_PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_DAM_UNREGISTER");
                    break;
                case VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE:

                    Utils.criticalLog("EXPORT_PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE ==> NextState = " + mNextState
                                    + " CurrentState = " + mCurrentState);

                    if (mCurrentState == EXPORT_STATE_PLAYING) {
                        isCompleted = true;
                        handleExportCompletedEvent();
                    }
                    Utils.criticalLog("PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE ==> NextState = " + mNextState
                                    + " CurrentState = " + mCurrentState);

                    break;
                case VT_PREVIEW_PLAYER_STOPED_ON_ERROR:
                case VT_PREVIEW_PLAYER_FILE_OPEN_FAIL:
                case VT_PREVIEW_PLAYER_AUDIO_DECODE_FAIL:
                case VT_PREVIEW_PLAYER_VIDEO_DECODE_FAIL:

                    Utils.criticalLog("EXPORT_PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_STOPED_ON_ERROR ==> NextState = " + mNextState
                                    + " CurrentState = " + mCurrentState);

                    // IDLE is included so that a failure raised during start-up, before PLAYING is
                    // committed, still becomes ERROR. A failure while PAUSED is only logged.
                    if (mCurrentState == EXPORT_STATE_PLAYING
                            || mCurrentState == EXPORT_STATE_IDLE) {
                        mNextState = EXPORT_STATE_ERROR;
                        handleExportTimeError();
                    }

                    Utils.criticalLog("EXPORT_PLAYER_STATE",
                            "VT_PREVIEW_PLAYER_STOPED_ON_ERROR ==> NextState = " + mNextState
                                    + " CurrentState = " + mCurrentState);

                    // Only a video decode failure sends the fatal codec broadcast, whatever the
                    // export state.
                    if (state == NativeInterface.playerState.VT_PREVIEW_PLAYER_VIDEO_DECODE_FAIL) {
                        Utils.sendFatalCodecErrorBroadcast();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean isPlaying() {
        // A paused export counts as playing, so callers see it as still in progress.
        return mCurrentState == EXPORT_STATE_PLAYING || mCurrentState == EXPORT_STATE_PAUSED;
    }

    /**
     * Callback target for export outcomes. Every callback is a no-op by default, and only
     * getCurrentTranscodeElement must be implemented.
     */
    public static abstract class Adapter {

        public abstract TranscodeElement getCurrentTranscodeElement();

        public void onExportStarted() {
        };

        public void onExportCompleted() {
        };

        public void onExportStopped() {
        };

        public void onExportResumed() {
        };

        public void onExportPaused() {
        };

        public void onError() {
        };
    }

    public String getFileName() {
        // Returns the part after the last slash, so /a/b/clip gives clip. With no slash,
        // lastIndexOf gives -1 and the whole name comes back.
        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

}
