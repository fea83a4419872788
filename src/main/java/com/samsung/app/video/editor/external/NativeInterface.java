/*
 * Wraps a native video editing engine in one shared instance and routes each Java call to the JNI
 * method matching VPTrimApp.getJNIVersion(): version T forms take the handle kept in
 * playExportHandle, while J and H forms take none. A reference-counted applicationEntryPoint and
 * applicationExitPoint pair launches and tears down the engine, and _native_initfimc and
 * _native_terminate toggle isInitFIMC, which gates many other calls. setEngineSurface then binds
 * the display and creates the GPU engine once per surface. Thumbnail work shares one decoder
 * handle that each initDecoderForFile overload replaces, and engine events reach one listener as
 * playerState values.
 */
package com.samsung.app.video.editor.external;

import android.content.res.AssetManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.samsung.app.share.via.external.ClipartParams;
import com.samsung.app.share.via.external.Edit;
import com.samsung.app.share.via.external.Element;
import com.samsung.app.share.via.external.TranscodeElement;
import com.sec.android.app.newtrim.Utils;
import com.sec.android.app.newtrim.VPTrimApp;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * Most public wrappers are synchronized on the instance. getCurrentPosition, isJPG, exportProject,
 * createSummaryFromEngine, createSummaryInstance and getCurrentInitFile do not take that lock
 * themselves, so they can run while another engine call holds it.
 */
public class NativeInterface {
    /**
     * Log tag used by every Utils.criticalLog call in this class.
     */
    private static final String LIBRARY_TAG = "LIBRARY";

    /**
     * Counts applicationEntryPoint calls not yet matched by applicationExitPoint. The native
     * editor is launched when an entry finds the count at zero or below, and terminated when an
     * exit brings it back to exactly zero. getCurrentPosition returns 0 while the count is zero.
     */
    private volatile int mAppEntryPointRefCount = 0;

    /**
     * Private so that the static nativeInterface field holds the only instance. Because that field
     * is initialized when the class loads, VPTrimApp.loadNativeLibraries() runs before any
     * instance method here can be reached through getInstance().
     */
    private NativeInterface() {

        VPTrimApp.loadNativeLibraries();
    }

    /**
     * States handed to the registered listener. The constants are listed alphabetically, so
     * ordinal() does not equal the numeric event code, and getMessageFromEngine maps the codes
     * explicitly instead.
     */
    public static enum playerState {
        VT_PREVIEW_PLAYER_AUDIO_DECODE_FAIL,
        VT_PREVIEW_PLAYER_CLOSED,
        VT_PREVIEW_PLAYER_CREATED,
        VT_PREVIEW_PLAYER_DAM_CONFIGURE,
        VT_PREVIEW_PLAYER_DAM_DISPLAY,
        VT_PREVIEW_PLAYER_DAM_UNREGISTER,
        VT_PREVIEW_PLAYER_FILE_OPEN_FAIL,
        VT_PREVIEW_PLAYER_PAUSED,
        VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE,
        VT_PREVIEW_PLAYER_PLAYING,
        VT_PREVIEW_PLAYER_RESUMED,
        VT_PREVIEW_PLAYER_STOPED,
        VT_PREVIEW_PLAYER_STOPED_ON_ERROR,
        VT_PREVIEW_PLAYER_VIDEO_DECODE_FAIL
    };

    /**
     * Sentinel held in thumbHandle whenever no thumbnail decoder is open. It is public so callers
     * can compare against it.
     */
    public static final int THUMBINIT_ERROR = -1;
    /**
     * Value that the thumbnailInit overloads return when they fail; every init path here turns it
     * into THUMBINIT_ERROR before storing it.
     */
    private static final int THUMBINIT_NULL = 0;
    /**
     * Numeric event codes received by postEventFromNative. Each is mapped one to one onto a
     * playerState constant in getMessageFromEngine.
     */
    private static final int VT_PREVIEW_PLAYER_CREATED = 0;
    private static final int VT_PREVIEW_PLAYER_PLAYING = 1;
    private static final int VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE = 2;
    private static final int VT_PREVIEW_PLAYER_STOPED = 3;
    private static final int VT_PREVIEW_PLAYER_CLOSED = 4;
    private static final int VT_PREVIEW_PLAYER_PAUSED = 5;
    private static final int VT_PREVIEW_PLAYER_RESUMED = 6;
    private static final int VT_PREVIEW_PLAYER_STOPED_ON_ERROR = 7;
    private static final int VT_PREVIEW_PLAYER_VIDEO_DECODE_FAIL = 8;
    private static final int VT_PREVIEW_PLAYER_AUDIO_DECODE_FAIL = 9;
    private static final int VT_PREVIEW_PLAYER_FILE_OPEN_FAIL = 10;
    private static final int VT_PREVIEW_PLAYER_DAM_CONFIGURE = 11;
    private static final int VT_PREVIEW_PLAYER_DAM_DISPLAY = 12;
    private static final int VT_PREVIEW_PLAYER_DAM_UNREGISTER = 13;

    /**
     * Being private, these natives are reached from Java only through this class's wrappers. Where
     * a call has two overloads, the form taking a long handle is the version T call and the
     * handle-free form is the J/H call.
     */
    private synchronized native int Width();

    private synchronized native int ImageWidth();

    private synchronized native int ImageHeight();

    private synchronized native int Height();

    private synchronized native int release();

    private synchronized native void denit();

    private synchronized native int ReadJpegHeader(String filename);

    private synchronized native int PinchInit(String filename);

    private synchronized native void PinchDeInit(String filename);

    private synchronized native byte[] PinchVEGetFrameRGB565Buffer(int time, int width, int height);

    private synchronized native void createPreviewPlayer();

    private synchronized native void createPreviewPlayer(TranscodeElement transcodeElement);

    private synchronized native void setDisplayForPreviewPlayer(TranscodeElement element);

    private final synchronized native void startPreviewPlayer();

    private synchronized native void pausePreviewPlayer();

    private synchronized native int startPreviewPlayer(TranscodeElement element, int position);

    private synchronized native int getMetadataOfPreviewPlayer();

    private synchronized native void seekPreviewPlayer(int time);

    private synchronized native void stopPreviewPlayer();

    private synchronized native void resumePreviewPlayer();

    private synchronized native void terminatePreviewPlayer();

    private final synchronized native void playbackCompleted();

    private final synchronized native void native_setup(long hndl);

    private final synchronized native void native_setup();

    /**
     * Not synchronized, like getCurrentPositionOfPreviewPlayer, so polling the play position does
     * not wait for the instance lock held by another engine call.
     */
    private native int getCurrentPositionOfVeEngine(long handle);

    private synchronized native void pauseVeEngine(long handle);

    private synchronized native void resumeVeEngine(long handle);

    /**
     * Version T start call. The Java wrapper narrows its long start time into this int time
     * parameter.
     */
    private synchronized native int startVeEngine(long handle, TranscodeElement element, int time,
            TranscodeElement.ExportParameters expParam);

    private synchronized native void stopVeEngine(long handle);

    private synchronized native void setAR(long handle, int prevWidth, int prevHeight);

    private native int getCurrentPositionOfPreviewPlayer();

    private synchronized native byte[] JpegtoRGB565(String filename, int w, int h);

    private synchronized native byte[] applyEffectToVideoThumbnail(byte[] bufferArray, int w, int h,
            int effCatID, int effVarID);

    /**
     * Single static state listener. setStackStateListener replaces it, and while it is null,
     * mapped events are dropped.
     */
    private static previewPlayerStateListener mStackStateListener;

    /**
     * The summary-creation natives are not synchronized, and createSummaryInstance and
     * createSummaryFromEngine call them without taking the lock either.
     */
    private native int createInstanceSummary(TranscodeElement input,int index, int numTracks);

    private native int createSummary(TranscodeElement input,TranscodeElement output, double totalDuration, int numTracks, int index);

    /**
     * The long-returning overload, used by createSummaryFromEngine.
     */
    private native long createSummary(TranscodeElement input,TranscodeElement output, double totalDuration, int numTracks);

    private native long getSummaryElementInElementListAt(Element ele, long handle, int pos);

    private synchronized native int deleteSummaryInstance();

    private synchronized native int deleteSummaryInstance(int index);

    private synchronized native void stopSummary();

    private synchronized native void stopSummary(int index);

    private synchronized native long freeSummaryOutput(long handle);

    private synchronized native int getSummaryInstance();

    private synchronized native boolean getOverlapCondition(Element MainElement,
            Element beforeOverlapElement);

    private synchronized native void previewFrame(Element firstElement, Element secondElement, int time,
            int width, int height);

    /**
     * Int-handle form used by previewFrame on version J, which narrows thumbHandle with a cast.
     * The long form below is used on H and T and also receives the drawing list.
     */
    private synchronized native void getThumbnail(Element firstElement, Element secondElement, int hndl,
                                            int time, int width, int height, int previewType,
                                            List<ClipartParams> clipartList, float storyBoardTime);

    private synchronized native void getThumbnail(Element firstElement, Element secondElement, long hndl,
                                            int time, int width, int height, int previewType,
                                            List<ClipartParams> clipartList, List<ClipartParams> drawList,
                                            float storyBoardTime);

    private synchronized native byte[] getThumbnailForScrollBar(Element firstElement, Element secondEle,
            long hndl, int time, int width, int height, int previewType, List<ClipartParams> clipartList,
            List<ClipartParams> drawList, float storyBoardTime);

    private synchronized native int thumbnailDeinit(long handle);

    /**
     * Three thumbnailInit forms: by path with dimensions, by path only, or by Element. Callers
     * treat a returned 0 (THUMBINIT_NULL) as failure.
     */
    private synchronized native long thumbnailInit(AssetManager mgr, String inputFilePath, boolean flagAlwaysSetDim, int width, int height);

    private synchronized native long thumbnailInit(AssetManager mgr, String filePath);

    private synchronized native long thumbnailInit(AssetManager mgr, Element element, boolean flagAlwaysSetDim, int width, int height);

    private synchronized native void updatePackagePath(String PackPath);

    private synchronized native void updateVeEngine(long hndl, TranscodeElement edlv1, int usedForUpdation,
            int visible);

    private synchronized native void updatePreviewDisplay(Element edlv1, int visible);

    private final synchronized native void native_terminate(long handle);

    private final synchronized native void native_terminate();

    private final synchronized native void native_initfimc(long handle);

    private final synchronized native void native_initfimc();

    private synchronized native int PauseVeEngine(long handle);

    private synchronized native void ResumeVeEngine(long handle, int lastPausedPosition);

    /**
     * Not synchronized, which lets exportProject run the export without holding the instance lock.
     * Because of this, stopExport, pauseExport and resumeExport can take the lock while VEEdit is
     * still running.
     */
    private native int VEEdit(TranscodeElement editElement, String outPathFile,
            boolean isVideo);

    private synchronized native void ve_appexitfromJNI(long handle);

    private synchronized native void ve_appexitfromJNI();

    private synchronized native byte[] VEGetKenburnsFrame(String mBackgroundImagePathName,
            Element image1, Element image2, int frameNo, int offset, int imageScalePercentage,
            int imageWidth);

    private synchronized native long NewVideoEditorLaunch();

    private synchronized native void VideoEditorLaunch();

    private synchronized native void VideoEditorTerminate();

    private synchronized native void VideoEditorTerminate(long handle);

    private synchronized native void StopVEEditExportFunction();

    private synchronized native void PauseVEEditExportFunction();

    private synchronized native void ResumeVEEditExportFunction();

    private synchronized native int GetVideoDuration(long handle, String outPathFile);

    private synchronized native int GetVideoDuration(String outPathFile);

    private synchronized native int GetCodecFileProperties(long handle, String outPathFile);

    private synchronized native long getEstimatedSize(TranscodeElement element, int exportVideoResolution, int frameRate);

    private synchronized native int GetEstimatedTime();

    private synchronized native void surfaceDestroyed(long handle);

    private synchronized native void surfaceDestroyed();

    private synchronized native void appName(long handle, int appNumber);

    private final synchronized native void setPreviewDisplay(long handle, Surface surface);

    private final synchronized native void setPreviewDisplay(Surface surface);

    private synchronized native void currentBinaryType(long handle, int ret);

    private synchronized native void currentBinaryType(int ret);

    private synchronized native int FindIfJPEG(String filename);

    private native int getClipArtParamsAtParamsList(ClipartParams cParam, int index);

    private native int getEditInEditListAt(Edit eParam, int index, int noOfEdit);

    private synchronized native byte[] getProjectPreviewImage(AssetManager mgr, Element ele,
            int projectPreviewTime, int videoWidth, int videoHeight, int isThemeRequired,
            int isEffectRequired, int ifCaptionRequired, int ifDrawingRequired);

    // Generic view waveform call.
    private synchronized native long waveformInit(String filePath);

    private synchronized native int waveformSampleCount(long handle);

    private synchronized native int waveformSetFrequency(long handle, int samplingFreq);

    private synchronized native int waveformProcess(long handle, int buffAddr);

    private synchronized native int waveformDeinit(long handle);

    private synchronized native int getVideoType();

    private synchronized native byte[] VEGetFrameRGB565Buffer(String filename, int frameno, int width,
            int height);

    private synchronized native void PlayerInitImage(long handle, String inputFilePath);

    private synchronized native void PlayerInitImage(String inputFilePath);

    private synchronized native void PlayerDeinitImage(long handle, String inputFilePath);

    private synchronized native void PlayerDeinitImage(String inputFilePath);

    private synchronized native void getThumbnailForClipVideo(TranscodeElement transcodeElement, float storyBoardTime);

    /**
     * Implemented by the caller of setStackStateListener. onStateChanged is invoked from
     * postEventFromNative while the NativeInterface.class lock is held.
     */
    public static interface previewPlayerStateListener {
        public void onStateChanged(playerState state);
    }

    /** Instance */
    private static final NativeInterface nativeInterface = new NativeInterface();

    /**
     * Records whether CreateGPUEngine has been issued for the current surface. It is set before
     * the native call in _createGPUEngine and cleared by _native_terminate and by
     * _surfaceDestroyed for the bound surface, so the next setEngineSurface creates the engine
     * again.
     */
    private static volatile boolean mGPUCreated = false;

    // Java Surface handle to manage destroy GPU need to call once
    private Surface mSurface;

    // Handle to hold thumbnail object
    private static volatile long thumbHandle = THUMBINIT_ERROR;

    // Keeps reference to the file for which the current thumbHandle was created
    private static volatile String mInitFile = null;

    /** Return an instance of NativeInterface */
    public static NativeInterface getInstance() {
        return nativeInterface;
    }

    /**
     * Set by _native_initfimc and cleared by _native_terminate. Many decoder, thumbnail and
     * playback wrappers check it and do nothing, or return false, null or 0, while it is false.
     */
    public static volatile boolean isInitFIMC = false;

    /**
     * Passes a binary type value to the engine, together with playExportHandle on version T.
     * applicationEntryPoint calls it with 1 right after launching the engine.
     */
    public synchronized void _currentBinaryType(int ret){
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< currentBinaryType >>>>>>>>>>  ");
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            currentBinaryType(playExportHandle, ret);
        }else{
            currentBinaryType(ret);
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER currentBinaryType >>>>>>>>>>  ");
    }

    /**
     * Static synchronized, so it locks NativeInterface.class rather than the instance and is not
     * held up by an instance-synchronized engine call in progress. The Object argument is cast to
     * NativeInterface, and a null one is only logged. An unmapped code yields null and is not
     * forwarded; nothing is forwarded when no listener is set.
     */
    private static synchronized void postEventFromNative(Object o, int msg, int arg1, int arg2, Object obj) {

        NativeInterface nativeObject = (NativeInterface) o;
        if (null == nativeObject) {
            Utils.criticalLog(LIBRARY_TAG, "Object reference is NULL");
        } else {
            Utils.criticalLog(LIBRARY_TAG, "<<<<<<<<<<<<<<<<<< Event from Native : " + msg);
            playerState lVal = getMessageFromEngine(msg);

            if (mStackStateListener != null && lVal != null) {
                mStackStateListener.onStateChanged(lVal);
            }
        }
    }

    /**
     * Explicit code-to-state mapping. For example, code 9 gives
     * VT_PREVIEW_PLAYER_AUDIO_DECODE_FAIL, whose ordinal is 0. Any code outside 0 to 13 matches no
     * case, leaving lRetVal null.
     */
    private static playerState getMessageFromEngine(int msg) {
        playerState lRetVal = null;
        switch (msg) {
            case VT_PREVIEW_PLAYER_CREATED: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_CREATED;
                break;
            }
            case VT_PREVIEW_PLAYER_PLAYING: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_PLAYING;
                break;
            }
            case VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_PLAYBACK_COMPLETE;
                break;
            }
            case VT_PREVIEW_PLAYER_STOPED: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_STOPED;
                break;
            }
            case VT_PREVIEW_PLAYER_CLOSED: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_CLOSED;
                break;
            }
            case VT_PREVIEW_PLAYER_PAUSED: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_PAUSED;
                break;
            }
            case VT_PREVIEW_PLAYER_RESUMED: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_RESUMED;
                break;
            }
            case VT_PREVIEW_PLAYER_STOPED_ON_ERROR: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_STOPED_ON_ERROR;
                break;
            }
            case VT_PREVIEW_PLAYER_VIDEO_DECODE_FAIL: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_VIDEO_DECODE_FAIL;
                break;
            }
            case VT_PREVIEW_PLAYER_DAM_CONFIGURE: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_DAM_CONFIGURE;
                break;
            }
            case VT_PREVIEW_PLAYER_DAM_DISPLAY: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_DAM_DISPLAY;
                break;
            }
            case VT_PREVIEW_PLAYER_DAM_UNREGISTER: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_DAM_UNREGISTER;
                break;
            }
            case VT_PREVIEW_PLAYER_AUDIO_DECODE_FAIL: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_AUDIO_DECODE_FAIL;
                break;
            }
            case VT_PREVIEW_PLAYER_FILE_OPEN_FAIL: {
                lRetVal = playerState.VT_PREVIEW_PLAYER_FILE_OPEN_FAIL;
                break;
            }
        }

        return lRetVal;
    }

    /**
     * Reached only through _createGPUEngine, whose mGPUCreated flag limits it to once per surface.
     */
    private synchronized native int CreateGPUEngine();

    private synchronized native int CreateGPUEngine(long handle);

    /**
     * Engine handle returned by NewVideoEditorLaunch on version T. It stays 0 until then and on
     * other versions, so wrappers that pass it on every version, such as setDisplayAspectRatio and
     * stopVeEngine, send 0 in that case.
     */
    private static volatile long playExportHandle = 0;

    private static synchronized ByteBuffer postEventForExport(Object obj, float percentCompleted) {
        return null;
    }

    /**
     * Initializes once: while isInitFIMC is already true, a second call does nothing. On version T
     * the native call takes playExportHandle, which is 0 unless applicationEntryPoint has already
     * launched the engine.
     */
    public synchronized void _native_initfimc() {

        if (!isInitFIMC) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< INIT FIMC >>>>>>>>>>");

            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< Native Handle : " + playExportHandle);
                native_initfimc(playExportHandle);
            } else {
                native_initfimc();
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER INIT FIMC >>>>>>>>>>");
            isInitFIMC = true;
        }
    }

    /**
     * The thumbnail decoder is released before isInitFIMC is cleared because deInitDecoderForFile
     * acts only while that flag is true; in the other order thumbHandle would stay open.
     * mGPUCreated is reset so that, after re-initialization, the next setEngineSurface creates the
     * GPU engine again.
     */
    public synchronized void _native_terminate() {
        if (isInitFIMC) {
            deInitDecoderForFile(null);
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< DE-INIT FIMC >>>>>>>>>>");

            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                native_terminate(playExportHandle);
            } else {
                native_terminate();
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER DE-INIT FIMC >>>>>>>>>>");
            isInitFIMC = false;
            mGPUCreated = false;
        }
    }

    /**
     * Does nothing until _native_initfimc has run. The aspect ratio is fixed to
     * Utils.FIXED_PREVIEW_WIDTH by FIXED_PREVIEW_HEIGHT, then the surface is bound, then the GPU
     * engine is created. GPU creation still runs when setPreviewDisplay ignored an invalid
     * surface, and is skipped when the engine already exists for this surface.
     */
    public synchronized void setEngineSurface(SurfaceHolder mSurfaceHolder) {
        if (isInitFIMC) {
            setDisplayAspectRatio(Utils.FIXED_PREVIEW_WIDTH, Utils.FIXED_PREVIEW_HEIGHT);
            setPreviewDisplay(mSurfaceHolder);

            // Create GPU engine
            _createGPUEngine();
        }
    }

    /**
     * Not synchronized, and neither are the native position calls, so it can be polled while
     * another engine call holds the lock. It returns 0 while mAppEntryPointRefCount is zero, that
     * is, before applicationEntryPoint or after the matching exits.
     */
    public final int getCurrentPosition() {
        int currentTime = 0;
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< getCurrentPositionOfPreviewPlayer " + mAppEntryPointRefCount + " >>>>>>>>>>  ");
        if (mAppEntryPointRefCount == 0) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< mAppEntryPointRefCount is zero >>>>>>>>>>  ");
        } else {
            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                currentTime = getCurrentPositionOfVeEngine(playExportHandle);
            } else {
                currentTime = getCurrentPositionOfPreviewPlayer();
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER getCurrentPositionOfPreviewPlayer >>>>>>>>>>  "
                    + currentTime);
        }
        return currentTime;
    }

    /**
     * A path is accepted only when three checks pass. First, the lower-cased name ends in jpeg or
     * jpg, or on H and T also .png. Second, Utils.isImageLarger13MP returns false. Third, the
     * native FindIfJPEG check returns 1. For example, "IMG.JPG" passes the suffix test as
     * "img.jpg". Other JNI versions always get false, and a null path throws on toLowerCase for J,
     * H and T.
     */
    public boolean isJPG(String filePath) {

        boolean bRetVal = false;
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_J) {
            if (filePath.toLowerCase(Locale.US).endsWith("jpeg") || filePath.toLowerCase(Locale.US).endsWith("jpg")) {
                if (!Utils.isImageLarger13MP(filePath)) {
                    if (_FindIfJPEG(filePath) == 1) {
                        bRetVal = true;
                    }
                }
            }
        } else if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_H || VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            if (filePath.toLowerCase(Locale.US).endsWith("jpeg") || filePath.toLowerCase(Locale.US).endsWith("jpg")
                    || filePath.toLowerCase(Locale.US).endsWith(".png")) {
                if (!Utils.isImageLarger13MP(filePath)) {
                    if (_FindIfJPEG(filePath) == 1) {
                        bRetVal = true;
                    }
                }
            }
        }
        return bRetVal;
    }

    /**
     * On version T this returns the PauseVeEngine result. The older player path returns 0 and
     * gives no status.
     */
    public final synchronized int pause() {
        int res = 0;

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< pausePreviewPlayer >>>>>>>>>>  ");

        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            res = PauseVeEngine(playExportHandle);
        } else {
            pausePreviewPlayer();
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER pausePreviewPlayer >>>>>>>>>>  ");

        return res;
    }

    /**
     * Handle-free resume of the older preview player. The public resume(int) goes through the
     * engine handle instead.
     */
    private final synchronized void resume() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< resumePreviewPlayer >>>>>>>>>>  ");
        resumePreviewPlayer();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER resumePreviewPlayer >>>>>>>>>>  ");
    }

    /**
     * Always calls the handle form ResumeVeEngine with the given pause position, whatever the JNI
     * version, and returns 0 rather than an engine status.
     */
    public final synchronized int resume(int pausedTime) {
        int res = 0;

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< resumePreviewPlayer >>>>>>>>>>  ");
        ResumeVeEngine(playExportHandle, pausedTime);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER resumePreviewPlayer >>>>>>>>>>  ");

        return res;
    }

    /**
     * Seeks with the handle-free preview player call on every JNI version.
     */
    public final synchronized void seek(int i) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< seekPreviewPlayer >>>>>>>>>>  " + i);
        seekPreviewPlayer(i);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER seekPreviewPlayer >>>>>>>>>>  ");
    }

    public final synchronized void setAppNameDuringOrientation(int appNumber) {
        appName(playExportHandle, appNumber);
    }

    /**
     * Only a non-null, valid Surface is stored in mSurface and passed on. Otherwise the call is
     * logged and ignored, leaving any earlier surface in place. The stored reference is what
     * _surfaceDestroyed later compares against.
     */
    public final synchronized void setPreviewDisplay(SurfaceHolder holder) {
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            mSurface = holder.getSurface();
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< setPreviewDisplay >>>>>>>>>> and is surface Valid? "
                    + mSurface.isValid());

            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                setPreviewDisplay(playExportHandle, mSurface);
            } else {
                setPreviewDisplay(mSurface);
            }

            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER setPreviewDisplay >>>>>>>>>>");
        } else {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< Ignored setPreviewDisplay since the surface is invalid. "
                    + "Subsequent call should update the surface >>>>>>>>>>");
        }
    }

    public synchronized void setStackStateListener(previewPlayerStateListener listener) {
        Utils.criticalLog(LIBRARY_TAG, "Setting mStackStateListener");
        mStackStateListener = listener;
    }

    public final synchronized void terminate() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< terminatePreviewPlayer >>>>>>>>>>  ");
        terminatePreviewPlayer();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER terminatePreviewPlayer >>>>>>>>>>  ");
    }

    /**
     * The synchronized block only waits for a running synchronized call to finish and then
     * releases the lock, so VEEdit itself runs unlocked. The thumbnail decoder is released before
     * the export, leaving thumbHandle at THUMBINIT_ERROR, which is the state
     * needSetEngineSurfaceAfterExport checks afterwards.
     */
    public final int exportProject(TranscodeElement edit, String outpath, boolean isExport) {
        int res = 0;
        // Waits until no other synchronized call on the instance is running
        synchronized (getInstance()) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< VEEdit - Wait Done >>>>>>>>>>  ");
        }

        deInitDecoderForFile(null);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< VEEdit >>>>>>>>>>  ");
        res = VEEdit(edit, outpath, isExport);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER VEEdit >>>>>>>>>>  " + res);
        return res;
    }

    /**
     * Unlike EngineInitImage, this runs without checking isInitFIMC.
     */
    public final synchronized void EngineDeinitImage(String inputFilePath) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< PlayerDeinitImage >>>>>>>>>>  ");
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            PlayerDeinitImage(playExportHandle, inputFilePath);
        } else {
            PlayerDeinitImage(inputFilePath);
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER PlayerDeinitImage >>>>>>>>>>  ");
    }

    /**
     * Returns true only when isInitFIMC allowed the native call. It does not report whether the
     * engine accepted the image.
     */
    public final synchronized boolean EngineInitImage(String inputFilePath) {
        boolean result = false;
        if (isInitFIMC) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< PlayerInitImage >>>>>>>>>>  " + inputFilePath);
            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                PlayerInitImage(playExportHandle, inputFilePath);
            } else {
                PlayerInitImage(inputFilePath);
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER PlayerInitImage >>>>>>>>>>  ");
            result = true;
        }
        return result;
    } 

    /**
     * Dimensions and effect IDs pass to the engine unchecked, and the returned buffer may be null;
     * only its nullness is logged.
     */
    public final synchronized byte[] applyEffectToMediaThumbnail(byte[] bufferArray, int w, int h, int effCatID,
            int effVarID) {
        byte[] effectapplied = null;
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< applyEffectToVideoThumbnail >>>>>>>>>>  ");
        effectapplied = applyEffectToVideoThumbnail(bufferArray, w, h, effCatID, effVarID);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER applyEffectToVideoThumbnail >>>>>>>>>>  " + (effectapplied != null));
        return effectapplied;
    }

    /**
     * The waveform wrappers form a handle lifecycle: this call returns the handle that the sample
     * count, frequency, process and deinit wrappers take. None of them checks isInitFIMC or the
     * handle value.
     */
    public final synchronized long waveformEngineInit(String filePath) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< waveformInit >>>>>>>>>>  ");
        long res = waveformInit(filePath);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER waveformInit >>>>>>>>>>  " + res);
        return res;
    }

    public final synchronized int waveformEngineSampleCount(long handle) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< waveformEngineSampleCount >>>>>>>>>>  ");
        int res = waveformSampleCount(handle);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER waveformEngineSampleCount >>>>>>>>>>  " + res);
        return res;
    }

    public final synchronized int waveformEngineSetFrequency(long handle, int samplingFreq) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< waveformSetFrequency >>>>>>>>>>  ");
        int res = waveformSetFrequency(handle, samplingFreq);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER waveformSetFrequency >>>>>>>>>>  " + res);
        return res;
    }

    public final synchronized int waveformEngineDeinit(long handle) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< waveformDeinit >>>>>>>>>>  ");
        int res = waveformDeinit(handle);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER waveformDeinit >>>>>>>>>>  " + res);
        return res;

    }

    /**
     * Returns the native result directly, without the log lines the other waveform wrappers write.
     */
    public final synchronized int waveformEngineProcess(long handle, int buffAddr) {
        return waveformProcess(handle, buffAddr);
    }

    /**
     * Uses the index-free stopSummary overload.
     */
    public final synchronized void stopEngineSummary() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< stopSummary >>>>>>>>>>  ");
        stopSummary();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER stopSummary >>>>>>>>>>  ");
    }

    /**
     * Not synchronized, and neither is the native createSummary, so it can run while another
     * engine call holds the lock. j is passed as the native numTracks argument.
     */
    public final long createSummaryFromEngine(TranscodeElement mEngineInput, TranscodeElement mEngineOutput,
            double mSummaryDuration, int j) {

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< createSummary >>>>>>>>>>  ");
        long res = createSummary(mEngineInput, mEngineOutput, mSummaryDuration, j);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER createSummary >>>>>>>>>>  " + res);
        return res;
    }

    public final synchronized byte[] VEGetKenburnsFrameFromEngine(String mBackgroundImagePathName, Element mBgElement,
            Element mImageElementList, int frameNo, int offset, int imageWidth, int imageHeight) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< VEGetKenburnsFrame >>>>>>>>>>  ");
        byte[] bufferArray = VEGetKenburnsFrame(mBackgroundImagePathName, mBgElement, mImageElementList,
                frameNo, offset, imageWidth, imageHeight);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< VEGetKenburnsFrame >>>>>>>>>>  " + (bufferArray != null));
        return bufferArray;
    }

    /**
     * Only the first entry, with the count at zero or below (reset to zero), launches the engine.
     * On version T it stores the NewVideoEditorLaunch handle; a zero handle is logged and the
     * sequence continues with appName. The binary type and native setup follow, then the count
     * rises. Example: two entries give a count of 2, and only the second applicationExitPoint
     * returns it to 0.
     */
    public final synchronized void applicationEntryPoint(int appNumber) {
        if (mAppEntryPointRefCount <= 0) {
            mAppEntryPointRefCount = 0;
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< VideoEditorLaunch >>>>>>>>>>  ");

            Utils.criticalLog(LIBRARY_TAG, "<<<<<<<<<<<<<<<<Application making Entry point, "
                    + "going to use " + (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T ? "New Libs(new player) provided" : "old libs only"));

            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                playExportHandle = NewVideoEditorLaunch();
                if (playExportHandle == 0) {
                    Utils.criticalLog(LIBRARY_TAG, "<<<<<<<<<<<< VideoEditorLaunch >>>>>>>>>>  returns null, so failed");
                }
                appName(playExportHandle, appNumber);
            } 
            Utils.criticalLog(LIBRARY_TAG, "<<<<<<<<<<<< VideoEditorLaunch >>>>>>>>>>  returns : " + playExportHandle);

            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER VideoEditorLaunch >>>>>>>>>>  ");
            _currentBinaryType(1);

            _native_setup();
        }

        mAppEntryPointRefCount++;
    }

    /**
     * Decrements first, so only the exit that lands on exactly zero terminates, and only on
     * version T; other versions make no native call here. An extra exit takes the count below
     * zero, which the next applicationEntryPoint resets to zero.
     */
    public final synchronized void applicationExitPoint() {
        mAppEntryPointRefCount--;
        if (mAppEntryPointRefCount == 0) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< VideoEditorTerminate >>>>>>>>>>  ");
            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                VideoEditorTerminate(playExportHandle);
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER VideoEditorTerminate >>>>>>>>>>  ");

        }

    }

    /**
     * Sends the app-exit notice to the engine, with playExportHandle on version T.
     */
    public final synchronized void EditActivityExit() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< ve_appexitfromJNI >>>>>>>>>>  ");

        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            ve_appexitfromJNI(playExportHandle);
        } else {
            ve_appexitfromJNI();
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER ve_appexitfromJNI >>>>>>>>>>  ");

    }

    /**
     * This method and the pause and resume methods below target an export started by
     * exportProject, and can get the lock during VEEdit.
     */
    public final synchronized void stopExport() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< StopVEEditExportFunction >>>>>>>>>>  ");
        StopVEEditExportFunction();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER StopVEEditExportFunction >>>>>>>>>>  ");

    }

    public final synchronized void pauseExport() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< PauseVEEditExportFunction >>>>>>>>>>  ");
        PauseVEEditExportFunction();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER PauseVEEditExportFunction >>>>>>>>>>  ");

    }

    public final synchronized void resumeExport() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< ResumeVEEditExportFunction >>>>>>>>>>  ");
        ResumeVEEditExportFunction();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER ResumeVEEditExportFunction >>>>>>>>>>  ");

    }

    /**
     * Always uses the handle overload.
     */
    public final synchronized int GetCodecFilePropertiesFromEngine(String outputPathName) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< GetCodecFileProperties >>>>>>>>>>  ");
        int ret = GetCodecFileProperties(playExportHandle, outputPathName);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER GetCodecFileProperties >>>>>>>>>>  " + ret);

        return ret;
    }

    /**
     * Like GetCodecFilePropertiesFromEngine, this always passes playExportHandle, which is 0
     * before a version T launch.
     */
    public final synchronized int GetVideoDurationFromEngine(String outputPathName) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< GetVideoDuration >>>>>>>>>>  ");
        int ret = GetVideoDuration(playExportHandle, outputPathName);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER GetVideoDuration >>>>>>>>>>  " + ret);

        return ret;
    }

    public final synchronized void setTranscodeElementForEngine(TranscodeElement element) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< setDisplayForPreviewPlayer >>>>>>>>>>  ");
        setDisplayForPreviewPlayer(element);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER setDisplayForPreviewPlayer >>>>>>>>>>  ");

    }

    /**
     * Chooses the player form by version: J creates it with no element and H with the element.
     * Version T makes no native call here.
     */
    public final synchronized void createMediaPlayer(TranscodeElement element) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< createPreviewPlayer >>>>>>>>>>  ");
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_J) {
            createPreviewPlayer();
        } else if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_H) {
            createPreviewPlayer(element);
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER createPreviewPlayer >>>>>>>>>>  ");

    }

    /**
     * Returns 0 without starting while isInitFIMC is false. The cast narrows startTime to int,
     * keeping only its low 32 bits.
     */
    public final synchronized int startVeEngine(TranscodeElement element, long startTime,
            TranscodeElement.ExportParameters expParam) {
        int retVal = 0;
        if (!isInitFIMC) {
            return retVal;
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< startVEEngine >>>>>>>>>>  ");
        retVal = startVeEngine(playExportHandle, element, (int) startTime, expParam);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER startVEEngine >>>>>>>>>>  ");

        return retVal;
    }

    public final synchronized void stopVeEngine() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< stopVEEngine >>>>>>>>>>  ");

        stopVeEngine(playExportHandle);

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER stopVEEngine >>>>>>>>>>  ");
    }

    public final synchronized void setDisplayAspectRatio(int prevWidth, int prevHeight) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< setAR >>>>>>>>>>  ");
        setAR(playExportHandle, prevWidth, prevHeight);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER setAR >>>>>>>>>>, Width, Height=" + prevWidth + ", "
                + prevHeight);
    }

    public final synchronized void stop() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< stopPreviewPlayer >>>>>>>>>>  ");
        stopPreviewPlayer();
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER stopPreviewPlayer >>>>>>>>>>  ");
    }

    /**
     * Sets mGPUCreated before the native call so that repeated setEngineSurface calls create the
     * engine at most once per surface. It returns 0 and discards the native result.
     */
    private synchronized int _createGPUEngine() {
        if (isInitFIMC && !mGPUCreated) {
            mGPUCreated = true;
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< CreateGPUEngine >>>>>>>>>>  ");

            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                CreateGPUEngine(playExportHandle);
            } else {
                CreateGPUEngine();
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER CreateGPUEngine >>>>>>>>>>  ");
        }

        return 0;
    }

    // Native get story board thumbnail, to be used by async tasks of external plugin
    public synchronized byte[] getStoryBoardThumbnail(Element firstElement,
                                                      Element secondElement,
                                                      String filePath,
                                                      AssetManager mgr,
                                                      int time,
                                                      int width,
                                                      int height,
                                                      int previewType,
                                                      float storyBoardTime) {
        byte[] bufferArray = null;

        // When no decoder is open, one is created from firstElement at the requested size through
        // the Element overload of initDecoderForFile; if that fails, null is returned. An open
        // handle is reused for whichever file it was created for.
        if (thumbHandle == THUMBINIT_ERROR) {
            // Attempt to create the decoder in one attempt
            initDecoderForFile(mgr, firstElement, width, height, true);
        }

        if (thumbHandle != THUMBINIT_ERROR){
            Utils.criticalLog(LIBRARY_TAG,
                    "<<<<<<<<<<<<<<<<<<<<<<<<<< getThumbnail For Scroll Bar >>>>>>>>>>>>>>>>>>>>>>>>>>>>");

            // Clipart and drawing lists are passed as null, so only the frame itself is requested.
            bufferArray = getThumbnailForScrollBar(firstElement,
                    secondElement, thumbHandle, time,
                    width, height, previewType, null, null, storyBoardTime);

            Utils.criticalLog(LIBRARY_TAG,
                    "<<<<<<<<<<<<<<<<<<<<<<<<<< After getThumbnail For Scroll Bar >>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }

        return bufferArray;
    }

    /**
     * Returns false without touching state while isInitFIMC is false. Any open decoder is closed
     * first, so at most one thumbnail handle exists at a time. On failure thumbHandle becomes
     * THUMBINIT_ERROR, mInitFile is cleared and Utils.sendFatalCodecErrorBroadcast is called. On
     * success mInitFile records the path for getCurrentInitFile.
     */
    public synchronized boolean initDecoderForFile(AssetManager mgr,
                                                   String inputFilePath) {
        boolean bRet = false;

        if (isInitFIMC) {
            // Before starting a fresh thumbnail engine, just to ensure
            // any left out decoder activity from previous initialization
            // is cleaned up, the below function is added.
            deInitDecoderForFile(inputFilePath);

            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< thumbnailInit >>>>>>>>>>  ");
            thumbHandle = thumbnailInit(mgr, inputFilePath);
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER thumbnailInit >>>>>>>>>>  " + thumbHandle);

            if (THUMBINIT_NULL == thumbHandle) {
                thumbHandle = THUMBINIT_ERROR;
                mInitFile = null;
                Utils.sendFatalCodecErrorBroadcast();
            } else {
                bRet = true;
                mInitFile = inputFilePath;
            }
        }

        return bRet;
    }

    /**
     * Same flow as the path-only overload, but it passes the requested thumbnail size, and
     * arImageDisplays becomes thumbnailInit's flagAlwaysSetDim argument.
     */
    @SuppressWarnings("javadoc")
    @Deprecated
    public synchronized boolean initDecoderForFile(AssetManager mgr,
                                                   String inputFilePath,
                                                   int thumbnailWidth,
                                                   int thumbnailHeight,
                                                   boolean arImageDisplays){
        boolean bRet = false;

        if (!isInitFIMC) {
            return bRet;
        }

        // Before starting a fresh thumbnail engine, just to ensure
        // any left out decoder activity from previous initialization
        // is cleaned up, the below function is added.
        deInitDecoderForFile(inputFilePath);

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< thumbnailInit >>>>>>>>>>  ");

        thumbHandle = thumbnailInit(mgr, inputFilePath, arImageDisplays, thumbnailWidth, thumbnailHeight);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER thumbnailInit >>>>>>>>>>  " + thumbHandle);
        if (THUMBINIT_NULL == thumbHandle) {
            thumbHandle = THUMBINIT_ERROR;
            mInitFile = null;
            Utils.sendFatalCodecErrorBroadcast();
        } else {
            bRet = true;
            mInitFile = inputFilePath;
        }

        return bRet;

    }

    /**
     * Same flow again, but the decoder is built from an Element. mInitFile takes
     * element.getFilePath() only when the element is non-null. With a null element, a successful
     * init leaves mInitFile as it was after the deinit step.
     */
    public synchronized boolean initDecoderForFile(AssetManager mgr,
            Element element,
            int thumbnailWidth,
            int thumbnailHeight,
            boolean arImageDisplays){
        String inputFilePath = null;
        boolean bRet = false;

        if (!isInitFIMC) {
            return bRet;
        }

        // Before starting a fresh thumbnail engine, just to ensure
        // any left out decoder activity from previous initialization
        // is cleaned up, the below function is added.
        // The file path is not sent for this deinit.
        deInitDecoderForFile(inputFilePath);

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< thumbnailInit >>>>>>>>>>  ");

        thumbHandle = thumbnailInit(mgr, element, arImageDisplays, thumbnailWidth, thumbnailHeight);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER thumbnailInit >>>>>>>>>>  " + thumbHandle);
        if (THUMBINIT_NULL == thumbHandle) {
            thumbHandle = THUMBINIT_ERROR;
            mInitFile = null;
            Utils.sendFatalCodecErrorBroadcast();
        } else {
            if (null != element) {
                inputFilePath = element.getFilePath();
                mInitFile = inputFilePath;
            }
            bRet = true;
        }

        return bRet;

    }

    /**
     * Draws only while isInitFIMC is true and a decoder is open. On J it uses the int-handle
     * getThumbnail, casting thumbHandle and leaving drawList out. On H and T it passes the long
     * handle and drawList. Any other version draws nothing.
     */
    public synchronized void previewFrame(Element firstElement,
            Element secondElement,
            int time,
            int width,
            int height,
            int previewType,
            List<ClipartParams> clipartList,
            List<ClipartParams> drawList,
            float startTimeOfStroyBoard) {

        if (isInitFIMC && thumbHandle != THUMBINIT_ERROR) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< getThumbnail : time >>>>>>>>>>  "
                    + time + "StoryBoardTime = " + startTimeOfStroyBoard
                    + " Preview Type = " + previewType);

            if(VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_J) {
                getThumbnail(firstElement, secondElement,
                           (int) thumbHandle, time, width, height, previewType, clipartList,
                            startTimeOfStroyBoard);
            } else if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_H
                      || VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                getThumbnail(firstElement, secondElement,
                        thumbHandle, time, width, height, previewType, clipartList,drawList,
                        startTimeOfStroyBoard);
            }

            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER getThumbnail >>>>>>>>>>  ");
        }
    }

    /**
     * Needs only isInitFIMC, not an open thumbHandle.
     */
    public synchronized void previewCollageFrame(TranscodeElement transcodeElement, float startTimeOfStroyBoard) {
        if (isInitFIMC) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< previewCollageFrame >>>>>>>>>> Storyboard Time="
                    + startTimeOfStroyBoard);
            getThumbnailForClipVideo(transcodeElement, startTimeOfStroyBoard);
            Utils.criticalLog(LIBRARY_TAG,
                    " <<<<<<<<<<<< AFTER previewCollageFrame >>>>>>>>>>  Storyboard Time="
                            + startTimeOfStroyBoard);
        }
    }

    /**
     * Releases the decoder only when initialized and a handle is open, then resets thumbHandle and
     * mInitFile, so a second call does nothing.
     */
    public synchronized void deInitDecoderForFile(String inputFilePath) {
        if (isInitFIMC && thumbHandle != THUMBINIT_ERROR) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< thumbnailDeinit >>>>>>>>>>  " + thumbHandle);
            thumbnailDeinit(thumbHandle);
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER thumbnailDeinit >>>>>>>>>>  ");
            thumbHandle = THUMBINIT_ERROR;
            mInitFile = null;
        }
    }

    /**
     * Creates and releases a temporary thumbnail handle so that a black surface is set
     */
    public synchronized void makeSurfaceBlack(AssetManager mgr) {
        // Uses a local handle from an Element-less thumbnailInit at 0 by 0, leaving thumbHandle
        // and mInitFile untouched. The getThumbnail draw happens only when the JNI version
        // compares at or above T and mgr is null, as with the no-argument overload; otherwise the
        // handle is just opened and closed. A failed init returning 0 skips both steps.
        if (isInitFIMC) {
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< makeSurfaceBlack thumbnailInit >>>>>>>>>>  ");
            long mThumb = thumbnailInit(mgr, (Element) null, false, 0, 0);
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER makeSurfaceBlack thumbnailInit >>>>>>>>>>  " + mThumb);
            if (THUMBINIT_NULL != mThumb) {
                if (VPTrimApp.getJNIVersion() >= VPTrimApp.JNI_VERSION_T && null == mgr) {
                    Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< makeSurfaceBlack getThumbnail >>>>>>>>>>  ");
                    getThumbnail(null, null, mThumb, 0, 0, 0,
                            1, null, null, 0.0f);
                    Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER makeSurfaceBlack getThumbnail >>>>>>>>>>  ");
                }
                Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< makeSurfaceBlack thumbnailDeinit >>>>>>>>>>  " + mThumb);
                thumbnailDeinit(mThumb);
                Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER makeSurfaceBlack thumbnailDeinit >>>>>>>>>>  ");
            }
        }
    }

    public synchronized void makeSurfaceBlack() {
        makeSurfaceBlack(null);
    }

    /**
     * Returns null while isInitFIMC is false. The four requirement flags pass straight to the
     * engine as ints.
     */
    public synchronized byte[] _getProjectPreviewImage(
            AssetManager mgr,
            Element ele,
            int projectPreviewTime,
            int videoWidth,
            int videoHeight,
            int isThemeRequired,
            int isEffectRequired,
            int ifCaptionRequired,
            int ifDrawingRequired) {

        byte[] bufferArray = null;
        if (!isInitFIMC) {
            return bufferArray;
        }

        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< getProjectPreviewImage >>>>>>>>>>  ");
        bufferArray = getProjectPreviewImage(mgr, ele, projectPreviewTime,
                videoWidth, videoHeight,
                isThemeRequired, isEffectRequired,
                ifCaptionRequired, ifDrawingRequired);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER getProjectPreviewImage >>>>>>>>>>  " + (bufferArray != null));
        return bufferArray;
    }

    /**
     * Acts only when the holder's Surface is the same object stored by setPreviewDisplay, compared
     * by reference, so notices for other surfaces are ignored. Clearing mGPUCreated lets the next
     * setEngineSurface create the GPU engine again.
     */
    public synchronized void _surfaceDestroyed(SurfaceHolder holder) {

        if (null != holder && mSurface == holder.getSurface()) {
            // GPU can be re-initialized
            mGPUCreated = false;
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< surfaceDestroyed >>>>>>>>>>  ");

            if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
                surfaceDestroyed(playExportHandle);
            } else {
                surfaceDestroyed();
            }
            Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER surfaceDestroyed >>>>>>>>>>  ");


        }
    }

    /**
     * isJPG treats only a result of 1 from this check as a JPEG.
     */
    private synchronized int _FindIfJPEG(String filePath) {
        int res;
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< FindIfJPEG >>>>>>>>>>  ");
        res = FindIfJPEG(filePath);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER FindIfJPEG >>>>>>>>>>  ");
        return res;
    }

    public synchronized long _freeSummaryOutput(long mTranscodeElement) {
        long res;
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< freeSummaryOutput >>>>>>>>>>  ");
        res =freeSummaryOutput(mTranscodeElement);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER freeSummaryOutput >>>>>>>>>>  ");
        return res;
    }

    public synchronized long _getSummaryElementInElementListAt(Element ele, long mTranscodeElement, int i) {
        long res;
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< getSummaryElementInElementListAt >>>>>>>>>>  ");
        res =getSummaryElementInElementListAt(ele,mTranscodeElement,i);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER getSummaryElementInElementListAt >>>>>>>>>>  ");
        return res;
    }

    /**
     * Called from applicationEntryPoint after the launch step, so on version T it receives the
     * handle just stored.
     */
    private final synchronized void _native_setup() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< native_setup >>>>>>>>>>  ");
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            native_setup(playExportHandle);
        } else {
            native_setup();
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER native_setup >>>>>>>>>>  ");
    }

    public synchronized boolean isOverlapPossible(Element currentElement,
            Element previousElement) {

        boolean res;
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< getOverlapCondition >>>>>>>>>>  ");
        res =  getOverlapCondition(currentElement, previousElement);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER getOverlapCondition >>>>>>>>>>  " + res);
        return res;
    }

    /**
     * Not synchronized. It returns 1 without a native call on versions other than H and T, or
     * while isInitFIMC is false; otherwise it returns the engine result. musicno is passed as the
     * native index argument.
     */
    public final int createSummaryInstance(TranscodeElement mEngineInput, int numtracks, int musicno) {
        int res = 1;
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_H || VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            if (isInitFIMC) {
                Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< createInstanceSummary >>>>>>>>>>  ");
                res = createInstanceSummary(mEngineInput, numtracks, musicno);
                Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER createInstanceSummary >>>>>>>>>>  " + res);
            }

        }
        return res;
    }

    /**
     * Logs on every version but deletes the instance only on H and T.
     */
    public final synchronized void clearSummaryInstance() {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< deleteSummaryInstance >>>>>>>>>>  ");
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_H || VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T) {
            deleteSummaryInstance();
        }
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER deleteSummaryInstance >>>>>>>>>>  ");
    }

    public synchronized void updatePackageforEngine(String path) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< UpdatePackagePath >>>>>>>>>>  ");
        updatePackagePath(path);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER UpdatePackagePath >>>>>>>>>>  ");
    }

    /**
     * Always uses playExportHandle. usedForUpdation and visible are passed unchanged and logged.
     */
    public final synchronized void updateDynamicChangesToEngine(TranscodeElement edlv1, int usedForUpdation, int visible) {
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< updateVeEngine >>>>>>>>>>  ");
        updateVeEngine(playExportHandle,edlv1, usedForUpdation, visible);
        Utils.criticalLog(LIBRARY_TAG, " <<<<<<<<<<<< AFTER updateVeEngine >>>>>>>>>>  " + ", param="+ usedForUpdation + ", Value="
                + visible);

    }

    /**
     * Not synchronized; it reads the volatile mInitFile, which is null whenever no decoder is
     * open.
     */
    public String getCurrentInitFile() {
        return mInitFile;
    }

    /**
     * Returns true when no thumbnail decoder handle is currently initialized.
     */
    public synchronized boolean needSetEngineSurfaceAfterExport() {
        boolean bRet = false;
        // Also true before any decoder has been opened, since thumbHandle starts at
        // THUMBINIT_ERROR.
        if (THUMBINIT_ERROR == thumbHandle) {
            bRet = true;
        }
        return bRet;
    }

}
