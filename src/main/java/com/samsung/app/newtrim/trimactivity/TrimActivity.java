/*
 * Presents a trim screen for one video, named by the "uri" extra, and hands the chosen time range
 * to a resize service, or to a transcode export, which writes a shorter file. The CALLER_APP extra
 * picks the mode: the mIsPhotoring and mIsEasyShare modes use two draggable trim bars, and every
 * other caller gets a fixed-length yellow selection box that slides along the timeline. Start-up
 * checks storage permission and then runs initActivity. That validates the file, fills the
 * duration and resolution fields, builds the UI and the resize Element, starts the preview and
 * thumbnail loading, and registers receivers. Touch, key and playback callbacks share the pixel
 * and time fields mLeftThumbPos, mRightThumbPos, mYellowBoxStartTime and mLastPlayedPos, and
 * convert between the two units through getTimeFromPos and getPosFromTime.
 */
package com.samsung.app.newtrim.trimactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;
import com.samsung.android.transcode.core.EncodeVideo;
import com.samsung.app.newtrim.R;
import com.samsung.app.newtrim.export.Export;
import com.samsung.app.newtrim.export.ExportWrapper;
import com.samsung.app.newtrim.resize.Resize;
import com.samsung.app.newtrim.videoPreview.PreviewTimelineView;
import com.samsung.app.newtrim.videoPreview.VideoFilePreview;
import com.samsung.app.share.via.external.Element;
import com.samsung.app.share.via.external.SlowMotionRegion;
import com.samsung.app.share.via.external.TranscodeElement;
import com.sec.android.app.newtrim.AppLifeCycleHandler;
import com.sec.android.app.newtrim.DialogUtils;
import com.sec.android.app.newtrim.ResolutionData;
import com.sec.android.app.newtrim.RuntimePermissionUtils;
import com.sec.android.app.newtrim.Utils;
import com.sec.android.app.newtrim.VPTrimApp;
import com.sec.android.secvision.sef.SEF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach the live instance through getInstance. The session ID that setcontent broadcasts
 * at start-up makes any earlier instance with registered receivers finish.
 */
public class TrimActivity extends Activity {

    /**
     * Message codes handled by the handler below. MSG_FINISH_ACTIVITY is usually sent with a 500
     * ms delay; MSG_SHOW_TOAST is sent as soon as a resize or export completes.
     */
    private static final int MSG_SHOW_TOAST = 255;
    private static final int MSG_FINISH_ACTIVITY = 254;
    /**
     * Values of the CALLER_APP extra that initActivity matches exactly, case included, to pick the
     * trim mode. Any other value, or no extra at all, selects the mIsOtherApp mode.
     */
    private static final String PHOTORING_APP = "photoring";
    private static final String EASY_SHARE_APP = "easyshare";
    /**
     * Directory prefix that createResizeElement and save append file names to. It is static and
     * public, so it holds whatever the most recently initialized instance set; the defaults chosen
     * in the callTrimFor methods end with a separator.
     */
    public static String mOutputPath;
    private Uri mVideoUri;
    /**
     * mResolution is read from the source file in checkForSupport. mResolutionForResize is the
     * requested output size and codec types; it is filled before checkForSupport runs because the
     * resolution checks there take it as an argument.
     */
    private ResolutionData mResolution;
    private ResolutionData mResolutionForResize;
    /**
     * Chooses the export route in save: true sends mTransElem through ExportWrapper, false sends
     * mResizeElem to Resize. It is set from the media provider's recording_mode column and then
     * reset in callTrimForOtherApp.
     */
    private boolean isSFVideo;
    /**
     * Static holder for the broadcast sent in onResume; onDestroy clears it.
     */
    private static Intent intentBroadcast;
    /**
     * Resize progress dialog built in onCreateDialog. ResAdapter hands it to Resize, and onDestroy
     * dismisses it when a resize is still running.
     */
    private AlertDialog mProgress;

    /**
     * Views from activity_trim. The two trim bars serve the mIsPhotoring and mIsEasyShare modes,
     * and the yellow box with its drag holder serves the mIsOtherApp mode; prepareUI hides the
     * pair that is not used.
     */
    private ImageView mLeftTrimBar;
    private ImageView mRightTrimBar;
    private ImageView mDragHolder;
    private ImageView mYellowBox;

    /**
     * Intent extra key holding the video Uri that checkForSupport reads.
     */
    private static final String URI = "uri";

    /**
     * Action and MIME type for the MMS filter; the filter only matches pushes that carry this data
     * type.
     */
    private static final String MMS_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";
    private static final String MIME_TYPE = "application/vnd.wap.mms-message";
    /**
     * After resetTrimBars both fields refer to the same decoded bitmap.
     */
    private Bitmap bmpRightTrimBar;
    private Bitmap bmpLeftTrimBar;
    /**
     * Timeline width recorded after prepareUI. The mIsEasyShare ACTION_UP code compares
     * mRightThumbPos with it to decide whether the selection changed. It is static, so every
     * instance shares it.
     */
    private static int mRightThumbPositionInitial = -1;
    /**
     * Static pixel gap used as a lower bound on the distance between the trim bars. The touch code
     * takes the larger of this and the pixel width of the minimum duration, so while it is -1 the
     * minimum-duration width is used.
     */
    private static int DISTANCE = -1;
    /**
     * Last playback position stored by mSeekbarUpdater. It is static, and onPause copies it back
     * into mLastPlayedPos in the mIsEasyShare mode.
     */
    private static long mCurrPos = -1;
    private static TrimActivity _instance;
    /**
     * Start time in milliseconds, used as this session's ID and compared in onNewTrimSession.
     */
    protected long mSessionID;
    /**
     * Frame rate read in createTranscodeElementForSlowMotion, where 0 becomes 30.
     * refreshTimeStamps scales durations by mCurrentFps / 30, which is integer division.
     */
    private int mCurrentFps;
    private String mCallerApp;

    /**
     * Returns the most recently initialized instance, or null before any initActivity has run.
     */
    public static TrimActivity getInstance() {
        return _instance;
    }

    private TextView mLeftText = null;
    private TextView mRightText = null;
    private ImageView mPlayBtn = null;
    private PreviewTimelineView mPreviewTimeline;
    /**
     * Usable timeline width in pixels. Every pixel/time conversion multiplies or divides by it, so
     * prepareUI must set it before any touch or seek code runs.
     */
    private int mTimelineWidth;
    /**
     * Returned by mPreviewTimeline.init. It moves the seek bar, the thumbs and the select bar and
     * receives the thumbnails, and it is replaced each time init is called again.
     */
    private PreviewTimelineView.TrimBarManager mTrimBarMgr = null;
    private VideoFilePreview mPreview = null;
    /**
     * Resize job built by createResizeElement, or the Element stored by
     * createTranscodeElementForSlowMotion. save fills in the time range and the output name before
     * the job starts.
     */
    private Element mResizeElem = null;
    /**
     * Filesystem path that checkForSupport resolves from the Uri.
     */
    private String mVideoPath = null;
    /**
     * True once onPreviewPause has paused playback. It lets the pause branch run only once per
     * pause and stops mSeekbarUpdater from rescheduling itself.
     */
    private boolean mIsPaused = false;
    /**
     * Duration in milliseconds. checkForSupport rejects values below 1000, so after initialization
     * the conversions that divide by it never see zero. refreshTimeStamps may replace it with the
     * recomputed playback duration.
     */
    private int mTotalDuration = 0;
    /**
     * Selection length in ms: the fixed yellow-box length in the mIsOtherApp mode and the maximum
     * length in the mIsPhotoring mode. It stays -1 until a callTrimFor method sets it.
     */
    private long mSelectBarDuration = -1;
    /**
     * Start of the yellow-box selection in ms. After every drag it is clamped to the range from 0
     * to mTotalDuration - mSelectBarDuration.
     */
    private long mYellowBoxStartTime = -1;
    /**
     * Yellow box width in pixels, never below the min_selectBar_width dimension once prepareUI has
     * set it.
     */
    private long mSelectBarWidth = -1;
    /**
     * Target size in bytes passed to the resize Element. It is -1 when the extra is missing, and
     * callTrimForPhotoring and callTrimForOtherApp reject that value.
     */
    private long mOutputSize = -1;
    /**
     * Resume point in ms for playback; -1 means play from the start of the selection. Any movement
     * of a trim bar or of the box resets it to -1.
     */
    private long mLastPlayedPos = -1;
    public boolean mIsPhotoring = false;
    /**
     * Set only by callTrimForEasyShare. It changes the resolution checks in checkForSupport and is
     * passed on to startResizeService.
     */
    private boolean isRewriteMode = false;
    private boolean mIsEasyShare = false;
    private boolean mIsOtherApp = false;
    /**
     * Mirrors the yellow box's focus so that onKeyDown can route DPAD left and right to the box.
     */
    protected boolean yellow_box_focused = false;
    /**
     * Used in the mIsEasyShare mode only: whether the trim range differs from the whole video. It
     * enables the done button and makes cancel ask before discarding.
     */
    private boolean mIsChangedPosition = false;
    /**
     * Maximum and minimum selection lengths in ms for the mIsPhotoring mode. prepareUI and the
     * touch listener raise them to 450 s and 30 s for videos longer than VIDEO_DURATION_THRESHOLD,
     * and callTrimForPhotoring lowers the maximum to the video length when the video is shorter.
     */
    private int PHOTORING_MAX_THRESHOLD = 15 * 1000;
    private int PHOTORING_MIN_THRESHOLD = 1 * 1000;
    private int mRightThumbPos = 0;
    private int mLeftThumbPos = 0;
    /**
     * Parallel lists filled by refreshTimeStamps: entry i pairs a playback time in changedTime
     * with the media time it maps to in mediaTime.
     */
    private ArrayList<Long> changedTime = new ArrayList<Long>();
    private ArrayList<Long> mediaTime = new ArrayList<Long>();
    /**
     * Transcode job used when isSFVideo is true; createTranscodeElementForSlowMotion builds it.
     */
    private TranscodeElement mTransElem = null;
    /**
     * Media duration that refreshTimeStamps saves before it overwrites mTotalDuration.
     */
    private int mOriginalDuration = 0;
    private ExportWrapper mExportInterface = new ExportWrapper();
    protected boolean mKillingCurrentSession = false;
    /**
     * For videos longer than this, the mIsPhotoring limits switch to 450 s and 30 s and the end
     * time is shown through newEndTime.
     */
    private int VIDEO_DURATION_THRESHOLD = 30 * 60 * 1000;// 30min in milliseconds
    /**
     * True from initActivity until the first delayed onResume runnable runs; while it is true,
     * prepareVideo keeps the preview hidden.
     */
    private boolean mIsInitState = false; // this flag is used to check on fly rotation or play pause
    /**
     * Cover SDK objects. mCoverManager is created only when initialization succeeds and the
     * feature check passes, so onDestroy unregisters only when it is non-null.
     */
    private Scover mScover;
    private ScoverManager mCoverManager;


    /**
     * @brief: local broadcast receiver.
     */
    private BroadcastReceiver mLocalBroadCastReceiver = new BroadcastReceiver() {
        // Receives the session broadcast sent by setcontent, this instance's own included, and
        // passes the ID to onNewTrimSession.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.compareTo("BROADCAST_TRIM_NEW_SESSION") == 0) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            long sessionID = extras.getLong("EXTRA_SESSION_ID");
                            onNewTrimSession(sessionID);
                        }
                    }
                }
            }
        }
    };

    private ScoverManager.StateListener mCoverStateListener = new ScoverManager.StateListener() {
        @Override
        public void onCoverStateChanged(ScoverState state) {
            // A false switch state stops playback; a true state is ignored.
            if (state.getSwitchState() == false){
                if(mPreview!=null)
                    mPreview.stop();
            }

        }
    };

    private MediaPlayer.OnPreparedListener mPreviewPreparedListener = new MediaPlayer.OnPreparedListener() {

        // After the player is prepared, waits 300 ms and then seeks to the selection start: the
        // yellow box start in the mIsOtherApp mode, the left trim bar otherwise.
        @Override
        public void onPrepared(MediaPlayer arg0) {
            mPreview.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!mIsPhotoring && !mIsEasyShare) {
                        mPreview.seekTo(mYellowBoxStartTime);
                    } else {
                        mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
                    }
                }
            }, 300);
        }
    };

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        // Cancels a running resize when an SMS arrives and does nothing when no resize is running.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
                        {
                            if (Resize.gResize != null && Resize.gResize.isResizeRunning()) {
                                /* Cancel a running resize when an SMS arrives */
                                Resize.gResize.onResizeProgressCancelled();
                            }
                        }
                    }
                }
            }
        }
    };

    /* Broadcast receiver for listening MMS reception notification */
    private BroadcastReceiver mmsReceiver = new BroadcastReceiver() {
        // Same handling as smsReceiver, for MMS pushes matched by the MIME-typed filter.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(MMS_RECEIVED)) {
                        if (Resize.gResize != null && Resize.gResize.isResizeRunning()) {
                            Resize.gResize.onResizeProgressCancelled();
                        }
                    }
                }
            }
        }
    };

    /* Broadcast receiver for listening head phone removal event */
    private BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        // Audio is about to become noisy, for example when headphones are removed; playback is
        // paused only if it is running.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                        if (mPreview.isPlaying()) {
                            onPreviewPause(false, false);
                        }
                    }
                }
            }
        }

    };

    /* Broadcast receiver for remaining global broadcasts */
    private BroadcastReceiver mGlobalBroadcastReceiver = new BroadcastReceiver() {
        // Pauses playback on storage unmount, eject or removal, on the start of a media scan, and
        // on an incoming ring. Other phone states are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_EJECT)
                            || action.equals(Intent.ACTION_MEDIA_REMOVED)
                            || action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
                        if (mPreview != null && mPreview.isPlaying()) {
                            onPreviewPause(false, false);
                        }
                    } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                            if (mPreview != null && mPreview.isPlaying()) {
                                onPreviewPause(false, false);
                            }
                        }
                    }
                }
            }
        }
    };

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // While a resize runs, call state changes are ignored entirely, including the super call.
        // Otherwise a ringing or an answered call pauses playback and shows a toast, but only
        // while the app is in the foreground.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            /* Calls are ignored while a resize is running */
            if (Resize.gResize == null || !Resize.gResize.isResizeRunning()) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (AppLifeCycleHandler.isApplicationInForeground()) {
                        onPreviewPause(false, false);
                        Toast toast = Toast.makeText(TrimActivity.this, R.string.toast_unable_play, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                /* To pause when app is in foreground alone */
                    if (AppLifeCycleHandler.isApplicationInForeground()) {
                        onPreviewPause(false, false);
                        Toast toast = Toast.makeText(TrimActivity.this, R.string.toast_unable_play, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }
    };


    /**
     * The handler is created with the activity on the main thread, so its finish and toast work
     * runs on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_FINISH_ACTIVITY:
                    finish();
                    break;
                case MSG_SHOW_TOAST: {
                    String msgToast;
                    if (mIsPhotoring) {
                        msgToast = String.format(getResources().getString(R.string.file_saved),
                                "photoring_temp", "photoring");
                    } else {
                        // Shows the output folder relative to primary storage: an output of
                        // /storage/emulated/0/Movies/clip.mp4 gives /Movies.
                        String fDir = mResizeElem.getResizeOutputFilename()
                                .substring(0, mResizeElem.getResizeOutputFilename()
                                        .lastIndexOf("/")).replaceAll("/storage/emulated/0", "");
                        msgToast = String.format(getResources()
                                .getString(R.string.file_saved_new), fDir);
                    }
                    Toast.makeText(getApplicationContext(), msgToast, Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * @brief: Method to notify listeners of starting a new share via session.
     */
    protected void onNewTrimSession(long newSessionID) {
        // Every instance receives every session broadcast, its own included. Equality keeps the
        // sender alive, and any other ID finishes this instance.
        if (newSessionID != mSessionID) {
            // another session has started. Kill this
            // session.
            finish();
        }
    }

    /**
     * @brief: Drag Listener.
     */
    private View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on the box or on its holder clears the resume point and pauses playback.
            // The x position is measured from the timeline's left edge, and the box is centred on
            // the finger.
            mLastPlayedPos = -1;
            if (mPreview != null && mPreview.isPlaying()) {
                onPreviewPause(false, false);
            }
            int dragXPos = (int) event.getRawX()
                    - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTrimBarMgr.showSeekbar(false);
                    v.setPressed(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    dragSelectWindow(dragXPos);
                    break;

                case MotionEvent.ACTION_UP:
                    dragSelectWindow(dragXPos);
                    v.setPressed(false);
                    break;

                default:
                    break;
            }

            // The start time is the time under the box's left edge, clamped so that the whole
            // selection fits. Example: 1000 px timeline, 60000 ms video, 250 px box for 15000 ms.
            // A finger at x 900 gives a left edge of 775, which is 46500 ms; that is clamped to
            // 45000, so the labels show 45000 to 60000.
            mYellowBoxStartTime = getTimeFromPos(dragXPos - mSelectBarWidth / 2);
            if (mYellowBoxStartTime < 0) {
                mYellowBoxStartTime = 0;
            }
            if (mYellowBoxStartTime > mTotalDuration - mSelectBarDuration) {
                mYellowBoxStartTime = mTotalDuration - mSelectBarDuration;
            }

            mPreview.seekTo(mYellowBoxStartTime);
            mLeftText.setText(getTimeInText(mYellowBoxStartTime));
            mRightText.setText(getTimeInText(mYellowBoxStartTime + mSelectBarDuration));

            return true;
        }
    };
    /**
     * @brief: Touch Listener.
     */
    private View.OnTouchListener trimTouchListener = new View.OnTouchListener() {
        // Set on ACTION_MOVE when a bar is held at its minimum-length limit. ACTION_UP shows
        // trim_error once and then clears it.
        private boolean mMinReached = false;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float pos = event.getRawX()
                    - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
            //photoring condition
            if (mIsPhotoring) {
                // The limits are chosen again on every event from the current duration, so they
                // stay consistent with prepareUI's choice.
                if(mTotalDuration>VIDEO_DURATION_THRESHOLD){
                    PHOTORING_MAX_THRESHOLD = 450 * 1000;
                    PHOTORING_MIN_THRESHOLD = 30 * 1000;
                }else {
                    PHOTORING_MAX_THRESHOLD = 15 * 1000;
                    PHOTORING_MIN_THRESHOLD = 1 * 1000;
                }
                // Maximum length in pixels. Example: a 1000 px timeline of a 60000 ms video gives
                // 250 px for 15 s and 16 px for 1 s, because integer division drops 16.67 to 16.
                long  thresholdLength = getPosFromTime(PHOTORING_MAX_THRESHOLD);
                long thresholdTimeLine ;
                long  mMaxLength = 0;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        onPreviewPause(false, false);
                        mTrimBarMgr.showSeekbar(false);
                        //left trim bar
                        if (v.getId()==R.id.left_trim_bar){
                            // Left bar: it stays at least the minimum length before the right bar
                            // and not below 0. When the window would exceed the maximum, the right
                            // bar is pulled along. With the numbers above, right at 400 and a
                            // touch at 100 is below 400 − 250 = 150, so the right bar moves to
                            // 350.
                            mMaxLength = mRightThumbPos - thresholdLength;
                            thresholdTimeLine = getPosFromTime(PHOTORING_MIN_THRESHOLD);
                            thresholdTimeLine = mRightThumbPos -thresholdTimeLine ;
                            if (pos > (thresholdTimeLine)) {
                                pos = thresholdTimeLine;
                            }
                            if (pos < 0) {
                                pos = 0;
                            }
                            if (pos < mMaxLength) {
                                mRightThumbPos = (int) (thresholdLength + pos);
                                setRightTrimBar(false);
                            }
                            mLeftThumbPos = (int) pos;
                            setLeftTrimBar(true);

                        }
                        //right trim bar case
                        else if(v.getId()==R.id.right_trim_bar){
                            // The right bar mirrors the left: at least the minimum gap after the
                            // left bar, no further than mTimelineWidth, and the left bar is pushed
                            // along when the window exceeds the maximum.
                            mMaxLength = mLeftThumbPos + thresholdLength;
                            long  thresholdHit ;
                            if(DISTANCE <  getPosFromTime(PHOTORING_MIN_THRESHOLD)){
                                thresholdHit =  getPosFromTime(PHOTORING_MIN_THRESHOLD);
                            }else {
                                thresholdHit = DISTANCE;
                            }
                            thresholdHit = mLeftThumbPos + thresholdHit;
                            if (pos < thresholdHit) {
                                pos = thresholdHit;
                            }
                            if (pos > mTimelineWidth) {
                                pos = mTimelineWidth;
                            }
                            if (pos > mMaxLength) {
                                mLeftThumbPos = (int) (pos - thresholdLength);
                                setLeftTrimBar(false);
                            }
                            mRightThumbPos = (int) pos;
                            setRightTrimBar(true);

                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // On release or cancel the bars get their normal image back and the seek
                        // bar is hidden.
                        resetTrimBars();
                        if(mMinReached)
                        Toast.makeText(TrimActivity.this, getResources().getString(R.string.trim_error), Toast.LENGTH_SHORT).show();
                        mTrimBarMgr.showSeekbar(false);
                        mMinReached = false;
                        break;

                    //photoring condition
                    case MotionEvent.ACTION_MOVE:
                        switch(v.getId()){
                            case R.id.left_trim_bar:
                                mMaxLength = mRightThumbPos - thresholdLength;


                                if(DISTANCE <  getPosFromTime(PHOTORING_MIN_THRESHOLD)){
                                    thresholdTimeLine =  getPosFromTime(PHOTORING_MIN_THRESHOLD);
                                }else {
                                    thresholdTimeLine = DISTANCE;
                                }

                                thresholdTimeLine =  mRightThumbPos - thresholdTimeLine;

                                if (pos > (thresholdTimeLine)) {
                                    pos = thresholdTimeLine;
                                }
                                if (pos < 0) {
                                    pos = 0;
                                }
                                if(pos < mMaxLength){
                                    mRightThumbPos = (int) (thresholdLength + pos);
                                    setRightTrimBar(false);
                                }
                                // True when the bar stopped exactly at the minimum-length limit;
                                // read on ACTION_UP.
                                mMinReached = pos == thresholdTimeLine;
                                mLeftThumbPos = (int) pos;
                                setLeftTrimBar(true);
                                // The seek bar follows the left bar while it is being dragged.
                                mTrimBarMgr.setSeekBarPosition((int) pos);
                                break;

                            case R.id.right_trim_bar:
                                mMaxLength = mLeftThumbPos + thresholdLength;
                                if(DISTANCE <  getPosFromTime(PHOTORING_MIN_THRESHOLD)){
                                    thresholdTimeLine =  getPosFromTime(PHOTORING_MIN_THRESHOLD);
                                }else {
                                    thresholdTimeLine = DISTANCE;
                                }
                                thresholdTimeLine = mLeftThumbPos + thresholdTimeLine;
                                if (pos < thresholdTimeLine) {
                                    pos = thresholdTimeLine;
                                }
                                if (pos > mTimelineWidth) {
                                    pos = mTimelineWidth;
                                }
                                if(pos > mMaxLength){
                                    mLeftThumbPos = (int) (pos - thresholdLength);
                                    setLeftTrimBar(false);
                                }
                                mMinReached = pos == thresholdTimeLine;
                                mRightThumbPos = (int) pos;
                                setRightTrimBar(true);
                                break;
                        }
                        break;
                }


            } else if (mIsEasyShare) {
                // The mIsEasyShare mode has no maximum length. ACTION_DOWN only clamps to the
                // other bar and to the timeline edges, and the code after this switch then
                // enforces the minimum gap.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        onPreviewPause(false, false);
                        mTrimBarMgr.showSeekbar(false);
                        //left trim bar case
                        switch (v.getId()) {
                            case R.id.left_trim_bar:
                                if (pos < 0) {
                                    pos = 0;
                                }
                                if (pos > mRightThumbPos) {
                                    pos = mRightThumbPos;
                                }
                                mLeftThumbPos = (int) pos;
                                setLeftTrimBar(true);

                                break;
                            //right trim bar case
                            case R.id.right_trim_bar:
                                if (pos < mLeftThumbPos) {
                                    pos = mLeftThumbPos;
                                }
                                if (pos > mTimelineWidth) {
                                    pos = mTimelineWidth;
                                }
                                mRightThumbPos = (int) pos;
                                setRightTrimBar(true);

                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        resetTrimBars();

                        // Set the value to flag : if position changed/not
                        if (mLeftThumbPos == 0 && Math.abs(mRightThumbPos - mRightThumbPositionInitial) <= 30) {

                            mIsChangedPosition = false;
                        } else {
                            mIsChangedPosition = true;
                        }
                        invalidateOptionsMenu();
                        if(mMinReached)
                        Toast.makeText(TrimActivity.this, getResources().getString(R.string.trim_error), Toast.LENGTH_SHORT).show();
                        mTrimBarMgr.showSeekbar(false);
                        mMinReached = false;
                        return true;

                    // ACTION_MOVE, and ACTION_DOWN after its own clamping, reach the gap clamping
                    // below; ACTION_UP and any other action return before it.
                    case MotionEvent.ACTION_MOVE:
                        break;

                    default:
                        return true;
                }

                long delta;
                switch (v.getId()) {

                    //left trim bar case
                    case R.id.left_trim_bar:
                        // The minimum gap is the pixel width of 1000 ms or DISTANCE, whichever is
                        // larger. The bar stops there and mMinReached records the stop; with 1000
                        // px for 60000 ms the gap is 16 px.
                        if(DISTANCE < getPosFromTime(1000)){
                            delta = getPosFromTime(1000);
                        }else{
                            delta = DISTANCE;
                        }
                        delta = mRightThumbPos - delta;
                        if (pos < 0) {
                            pos = 0;
                        }
                        if (pos > delta) {
                            pos = delta;
                        }
                        mMinReached = (int)pos == delta;
                        mLeftThumbPos = (int) pos;
                        setLeftTrimBar(true);
                        mTrimBarMgr.setSeekBarPosition((int) pos);
                        break;
                    //right trim bar case
                    case R.id.right_trim_bar:
                        if(DISTANCE < getPosFromTime(1000)){
                            delta = getPosFromTime(1000);
                        }else{
                            delta = DISTANCE;
                        }
                        delta = mLeftThumbPos + delta;
                        if (pos < delta) {
                            pos = delta;
                        }
                        if (pos>mTimelineWidth) {
                            pos =mTimelineWidth ;
                        }
                        mMinReached = (int)pos == delta;
                        mRightThumbPos = (int) pos;
                        setRightTrimBar(true);
                        mTrimBarMgr.setSeekBarPosition((int) pos);
                        break;
                }
            }

            return true;
        }
    };

    /**
     * Moves the left bar view to mLeftThumbPos and updates the start label, plus the end label
     * from newEndTime for long mIsPhotoring videos. It then informs mTrimBarMgr and seeks the
     * preview to the new start. Clearing the resume point makes the next play start from the left
     * bar.
     */
    private void setLeftTrimBar(boolean isPressed) {

        mLastPlayedPos = -1;
        mLeftTrimBar.setX(mLeftThumbPos);
        mLeftText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)));
        if(mTotalDuration>VIDEO_DURATION_THRESHOLD&&mIsPhotoring){
            mRightText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)+ (int)newEndTime(mLeftThumbPos, mRightThumbPos)));
        }
        mTrimBarMgr.setLeftThumbPosition(mLeftThumbPos);
        mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
        if (isPressed) {
            mLeftTrimBar.setImageBitmap(bmpRightTrimBar);
        }
    }

    /**
     * Moves the right bar and refreshes both time labels. The seek bar and the preview are set to
     * the left bar, not the right one, so the preview keeps showing the selection start.
     */
    private void setRightTrimBar(boolean isPressed) {

        mLastPlayedPos = -1;
        mRightTrimBar.setX(mRightThumbPos);
        mTrimBarMgr.setSeekBarPosition(mLeftThumbPos);
        mRightText.setText(getTimeInText(getTimeFromPos(mRightThumbPos)));
        mLeftText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)));
        if(mTotalDuration>VIDEO_DURATION_THRESHOLD&&mIsPhotoring){
            mRightText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)+ (int)newEndTime(mLeftThumbPos, mRightThumbPos)));
        }
        mTrimBarMgr.setRightThumbPosition(mRightThumbPos);
        mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
        if (isPressed) {
            mRightTrimBar.setImageBitmap(bmpRightTrimBar);
        }
    }

    /**
     * Reloads the trim bar image as RGB_565, which uses 2 bytes per pixel, and shows it on both
     * bars; this undoes the pressed image set during a touch.
     */
    private void resetTrimBars() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        bmpLeftTrimBar = BitmapFactory.decodeResource(getResources(), R.drawable.video_editor_trim, opt);
        bmpRightTrimBar = bmpLeftTrimBar;
        mLeftTrimBar.setImageBitmap(bmpLeftTrimBar);
        mRightTrimBar.setImageBitmap(bmpRightTrimBar);
    }

    /**
     * Moves the yellow box left by about 40% of its width. The new centre is placed 10% inside the
     * box's current left edge, and dragSelectWindow puts the left edge half a width before that
     * centre, so the left edge goes from L to L − 0.4w. The selection start, preview and labels
     * are then recomputed as in dragListener.
     */
    void dragDPADLeft() {

        mLastPlayedPos = -1;
        if (mPreview != null && mPreview.isPlaying()) {
            onPreviewPause(false, false);
        }
        Rect rect = new Rect();
        mYellowBox.getGlobalVisibleRect(rect);
        int width = mYellowBox.getWidth();
        int deltaIncr = (int) (width * 0.1);
        int dragXPos = rect.left + deltaIncr - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
        dragSelectWindow(dragXPos);

        mYellowBoxStartTime = getTimeFromPos(dragXPos - mSelectBarWidth / 2);
        if (mYellowBoxStartTime < 0) {
            mYellowBoxStartTime = 0;
        }
        if (mYellowBoxStartTime > mTotalDuration - mSelectBarDuration) {
            mYellowBoxStartTime = mTotalDuration - mSelectBarDuration;
        }

        if (mPreview != null) {
            mPreview.seekTo(mYellowBoxStartTime);
        }
        mLeftText.setText(getTimeInText(mYellowBoxStartTime));
        mRightText.setText(getTimeInText(mYellowBoxStartTime + mSelectBarDuration));
    }

    /**
     * Mirror of dragDPADLeft: the centre goes 10% inside the right edge, which moves the box right
     * by about 40% of its width, still clamped by dragSelectWindow.
     */
    void dragDPADRight() {

        mLastPlayedPos = -1;
        if (mPreview != null && mPreview.isPlaying()) {
            onPreviewPause(false, false);
        }
        Rect rect = new Rect();
        mYellowBox.getGlobalVisibleRect(rect);
        int width = mYellowBox.getWidth();
        int deltaIncr = (int) (width * 0.1);
        int dragXPos = rect.right - deltaIncr - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left);
        dragSelectWindow(dragXPos);

        mYellowBoxStartTime = getTimeFromPos(dragXPos - mSelectBarWidth / 2);
        if (mYellowBoxStartTime < 0) {
            mYellowBoxStartTime = 0;
        }
        if (mYellowBoxStartTime > mTotalDuration - mSelectBarDuration) {
            mYellowBoxStartTime = mTotalDuration - mSelectBarDuration;
        }
        if (mPreview != null) {
            mPreview.seekTo(mYellowBoxStartTime);
        }
        mLeftText.setText(getTimeInText(mYellowBoxStartTime));
        mRightText.setText(getTimeInText(mYellowBoxStartTime + mSelectBarDuration));
    }

    /**
     * Linear pixel-to-time mapping. The multiplication happens first in long arithmetic, so
     * truncation happens only once. Example: pos 540 on a 1080 px timeline of a 60000 ms video
     * gives 30000 ms.
     */
    private long getTimeFromPos(long pos) {
        return pos * mTotalDuration / mTimelineWidth;
    }

    /**
     * Inverse of getTimeFromPos, truncated toward zero: 15000 ms on a 1080 px timeline of a 60000
     * ms video gives 270 px.
     */
    private long getPosFromTime(long time) {
        return time * mTimelineWidth / mTotalDuration;
    }

    /**
     * Treats dragXPos as the box centre and clamps it so the box stays within the timeline. It
     * then places the box, offset by the left margin, centres the drag holder on it and moves the
     * manager's select bar. Example: with a 1000 px timeline and a 250 px box, centre 50 is raised
     * to 125 and centre 950 is lowered to 875.
     */
    private void dragSelectWindow(long dragXPos) {
        if (dragXPos < mSelectBarWidth / 2) {
            dragXPos = mSelectBarWidth / 2;
        } else if (dragXPos > mTimelineWidth - mSelectBarWidth / 2) {
            dragXPos = mTimelineWidth - mSelectBarWidth / 2;
        }
        mYellowBox.setX(getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left) + dragXPos
                - mSelectBarWidth / 2);
        mDragHolder.setX(mYellowBox.getX() + (mYellowBox.getWidth() - mDragHolder.getWidth()) / 2);
        mTrimBarMgr.setSelectBarPosition(dragXPos - mSelectBarWidth / 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without storage permission the UI is not built here; onStoragePermissionApproved builds
        // it later, after the permission result or in onRestart.
        super.onCreate(savedInstanceState);
        if(!RuntimePermissionUtils.hasStoragePermissions(this)){
        checkForStoragePermission();}
        else{
            setcontent();
        }
    }
    private void setcontent() {
        // Re-checks the permission, then runs initActivity. Only when that did not finish the
        // activity does it broadcast a new session ID, which finishes any earlier trim instance,
        // and log the package version name.
        if(RuntimePermissionUtils.hasStoragePermissions(this)) {
        initActivity(getIntent());
        if (!isFinishing()) {
            mSessionID = System.currentTimeMillis();
            Intent broadcast = new Intent("BROADCAST_TRIM_NEW_SESSION");
            broadcast.putExtra("EXTRA_SESSION_ID", mSessionID);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        PackageInfo pInfo = null;
        try {
            if(getPackageManager() != null) {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                Log.d("APP VERSION", " APK Version =   " + pInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }}
    }

    private void initActivity(Intent intent) {

        // Order matters here. The callTrimFor method fills mVideoPath, mTotalDuration,
        // mSelectBarDuration and the resize Element, which prepareUI uses for sizing;
        // mRightThumbPositionInitial needs the width prepareUI computes; receivers are registered
        // last and only on success. The mode comes from getIntent(), not from the intent
        // parameter, which only callTrimForEasyShare receives.
        _instance = this;
        VPTrimApp.init(this);
        mIsInitState = true;
        mCallerApp = getIntent().getStringExtra("CALLER_APP");

        boolean success = true;

        if (null != mCallerApp && mCallerApp.equals(PHOTORING_APP)) {
            // The mode flag is set before the callTrimFor call because createResizeElement and
            // setResolutionDataForResize branch on it.
            mIsPhotoring = true;
            success = callTrimForPhotoring();
            /***
             * @brief: Removing action bar title if it is Photoring.
             */
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setHomeAsUpIndicator(R.drawable.tw_ic_ab_back_mtrl);
        } else if (null != mCallerApp && mCallerApp.equals(EASY_SHARE_APP)) {
            mIsEasyShare = true;

            success = callTrimForEasyShare(intent);
            /***
             * @brief: Removing action bar title if it is EasyShare.
             */
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setHomeAsUpIndicator(R.drawable.tw_ic_ab_back_mtrl);
        } else {
            mIsOtherApp = true;
            success = callTrimForOtherApp();
            /***
             * @brief: Removing action bar title and home button for other apps.
             */
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
        }

        // Each failing check inside the callTrimFor methods has already shown its toast, except an
        // exception caught in checkForSupport, so only finish is needed here.
        if (!success) {
            finish();
        } else {
            prepareUI();
            // Recorded after prepareUI so that it holds the width computed for the current
            // orientation.
            mRightThumbPositionInitial = mTimelineWidth;
            prepareVideo();
            fetchThumbnails();
            registerforReceivers();
        }
    }

    private boolean callTrimForPhotoring() {
        // Accepts only a positive VIDEO_OUTPUT_SIZE of at most 2000. Output defaults to 176×144 in
        // the photoring folder on external storage. The selection length becomes
        // PHOTORING_MAX_THRESHOLD, lowered to the video length when the video is shorter: a 9000
        // ms clip gives a 9000 ms selection.
        boolean isSuccessFull = true;
        Intent intent = getIntent();
        mOutputSize = intent.getLongExtra("VIDEO_OUTPUT_SIZE", -1);
        if (mOutputSize > 0) {
            if (mOutputSize > 2000) {
                Toast.makeText(TrimActivity.this, "Output file size > 2KB", Toast.LENGTH_SHORT).show();
                isSuccessFull = false;
            } else {
                mOutputPath = intent.getStringExtra("VIDEO_OUTPUT_PATH");
                if (mOutputPath == null) {
                    mOutputPath = Environment.getExternalStorageDirectory().toString() + "/photoring/";
                }
                mResolutionForResize = new ResolutionData();
                mResolutionForResize.width = intent.getIntExtra("VIDEO_OUTPUT_WIDTH", 176);
                mResolutionForResize.height = intent.getIntExtra("VIDEO_OUTPUT_HEIGHT", 144);
                // Codec types must be set before checkForSupport, whose resolution check reads
                // mResolutionForResize, and before createResizeElement copies them into the job.
                setResolutionDataForResize();
                if (!checkForSupport(intent)) {
                    isSuccessFull = false;
                } else {
                    mSelectBarDuration = EncodeVideo.getMaxEncodingDuration((int) mOutputSize, mResolutionForResize.width, mResolutionForResize.height, 2);
                    if (mTotalDuration > PHOTORING_MAX_THRESHOLD) {
                        Toast.makeText(TrimActivity.this, String.format(getResources().getString(R.string.max_attachment_length), 15), Toast.LENGTH_LONG).show();
                    }
                    if (mTotalDuration <= PHOTORING_MAX_THRESHOLD) {
                        PHOTORING_MAX_THRESHOLD = mTotalDuration;
                    }
                    mSelectBarDuration = PHOTORING_MAX_THRESHOLD;
                    mResizeElem = createResizeElement(mVideoPath);
                }
            }
        } else {
            Toast.makeText(TrimActivity.this, "Output file size < 0 ", Toast.LENGTH_SHORT).show();
            isSuccessFull = false;
        }
        return isSuccessFull;
    }

    private boolean callTrimForEasyShare(Intent intent) {
        // Rewrite mode is set before checkForSupport because it switches the resolution checks
        // there. The output goes beside the input: /sdcard/DCIM/a.mp4 yields /sdcard/DCIM/, with a
        // separator appended when it is missing.
        boolean isSuccessFull = true;
        isRewriteMode = true;
        if (!checkForSupport(intent)) {
            isSuccessFull = false;
        } else {
            File tmpFileObj = new File(mVideoPath);
            mOutputPath = tmpFileObj.getParent();
            if (!mOutputPath.isEmpty()
                    && mOutputPath.charAt(mOutputPath.length() - 1) != File.separatorChar) {
                mOutputPath += File.separatorChar;
            }

            // The target byte size starts as the full file length; save scales it to the chosen
            // range. The output resolution copies the input's, read into mResolution by
            // checkForSupport.
            mOutputSize = tmpFileObj.length();

            mResolutionForResize = new ResolutionData();
            mResolutionForResize.width = mResolution.width;
            mResolutionForResize.height = mResolution.height;

            setResolutionDataForResize();

            mResizeElem = createResizeElement(mVideoPath);

        }

        return isSuccessFull;

    }

    private boolean callTrimForOtherApp() {
        // Needs a positive VIDEO_OUTPUT_SIZE. The output folder defaults to Videos on external
        // storage and the size to 176×144. The selection length is the longest duration that
        // EncodeVideo reports as fitting the byte budget at that size, capped at the video length.
        boolean isSuccessFull = true;
        Intent intent = getIntent();
        mOutputSize = intent.getLongExtra("VIDEO_OUTPUT_SIZE", -1);
        if (mOutputSize > 0) {
            mOutputPath = intent.getStringExtra("VIDEO_OUTPUT_PATH");
            if (mOutputPath == null) {
                mOutputPath = Environment.getExternalStorageDirectory().toString() + "/Videos/";
            }
            mResolutionForResize = new ResolutionData();
            mResolutionForResize.width = intent.getIntExtra("VIDEO_OUTPUT_WIDTH", 176);
            mResolutionForResize.height = intent.getIntExtra("VIDEO_OUTPUT_HEIGHT", 144);
            setResolutionDataForResize();
            if (!checkForSupport(intent)) {
                isSuccessFull = false;
            } else {
                /****
                 * Read the recording mode of the video from the media provider
                 */
                Uri contentUri = Utils.getVideoContentUri(this, mVideoPath);
                Cursor lCursor = Utils.getVideoFileInfoByUri(contentUri,
                        this);
                // An empty cursor or a missing recording_mode column leaves isSFVideo as
                // getVEEditFilePath set it; the cursor is closed either way.
                if (lCursor != null && lCursor.getCount() > 0) {
                    lCursor.moveToFirst();
                    int colIndex = lCursor.getColumnIndex("recording_mode");
                    if (colIndex >= 0) {
                        if (lCursor.getInt(colIndex) == 0) {

                            isSFVideo = false;
                        } else {
                            isSFVideo = true;
                        }
                    }
                }
                if (lCursor != null) {
                    lCursor.close();
                }

            /* Slow/fast motion video support is disabled */
                isSFVideo = false;

                // The transcode element is built first because refreshTimeStamps reads the Element
                // it stores in mResizeElem and rewrites mTotalDuration.
                if (isSFVideo) {
                    mTransElem = createTranscodeElementForSlowMotion(mVideoPath);
                    refreshTimeStamps(false);
                    mSelectBarDuration = EncodeVideo.getMaxEncodingDuration((int) mOutputSize,
                            mResolutionForResize.width, mResolutionForResize.height,
                            2);
                } else {
                    mResizeElem = createResizeElement(mVideoPath);
                    mSelectBarDuration = EncodeVideo.getMaxEncodingDuration((int) mOutputSize,
                            mResolutionForResize.width, mResolutionForResize.height,
                            2);
                }
                /***
                 *  The selection can not be longer than the video itself.
                 */
                if (mSelectBarDuration > mTotalDuration) {
                    mSelectBarDuration = mTotalDuration;
                }
            }

        } else {
            Toast.makeText(TrimActivity.this, getResources().getString(R.string.video_not_supported), Toast.LENGTH_SHORT)
                    .show();
            isSuccessFull = false;
        }

        return isSuccessFull;
    }

    /**
     * @brief: Writes the FastMotion data to a file. This file path will be
     * set to the Transcode element.
     */
    private boolean createTargetFileForMotionData(byte[] contents, String targetFilePath) {
        // Writes contents to targetFilePath, creating the file when it is absent and overwriting
        // it otherwise. It returns false for null contents or on any exception, and the stream is
        // closed in finally whether or not the write succeeded.
        boolean isSuccess = false;
        FileOutputStream fos = null;
        if (contents == null) {
            return isSuccess;
        }
        try {

            File targetFile = new File(targetFilePath);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            fos = new FileOutputStream(targetFile);
            fos.write(contents);
            fos.flush();
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            Log.e("TrimMotion", "exception:" + e);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException ioe) {
                 /* Ignore */
                }
            }
        }

        return isSuccess;
    }

    /**
     * @brief: This method will create TranscodeElement for slow motion videos.
     * This will also create an Element and set it to the Transcodeelement.
     */
    private TranscodeElement createTranscodeElementForSlowMotion(String path) {

        // Builds one Element covering the whole video, gives it slow-motion regions and wraps it
        // in a new TranscodeElement; the Element is also stored in mResizeElem. Regions on the
        // previous mResizeElem are cleared first. Any exception is swallowed, and the
        // TranscodeElement is returned in whatever state it reached, possibly with no element
        // added.
        TranscodeElement transElem = null;
        // RESET For instance.
        if (null != mResizeElem) {
            mResizeElem.removeSlowMotionRegions();
        }

        try {
            transElem = new TranscodeElement();
            Element element = new Element();
            MediaMetadataRetriever retriever = Utils.getRetrieverForSource(path);
            boolean is3DElement = Utils.is3DVideo(retriever);
            mCurrentFps = Utils.getFrameRateOfVideo(path);
            // A frame rate of 0 is treated as 30. Only rates from 13 to 20 inclusive set the
            // SlowMotionT flag, so 15 sets it and 30 does not.
            if (mCurrentFps == 0){
                mCurrentFps = 30;
            }
            if ((mCurrentFps<13)||(mCurrentFps>20)){
                element.setFlagForSlowMotionTVideo(false);
            }else{
                element.setFlagForSlowMotionTVideo(true);
            }
            // The layer count is the integer before the first '/' in the info string; without info
            // the method returns early with no element added.
            String info = Utils.getSlowMotionVideoInfo(retriever);
            if (null != info) {
                int infoIndex = info.indexOf("/");
                if (infoIndex != -1) {
                    element.setNumOfSVCLayers(Integer.parseInt(info.substring(0, infoIndex)));
                }
            } else {
                return transElem;
            }

            Utils.releaseRetriever(retriever);
            element.setAudioOff(false);
            element.setFilePath(path);
            element.setType(1);
            element.setStartTime(0);
            element.setEndTime(mTotalDuration);
            element.setDuration(mTotalDuration);
            element.setOrientation(0);

            // Without FastMotion_Data the recording mode is 1. With data, mode 2 and the data file
            // path are set only when a file already exists at FAST_MOTION_DATA_FILE_PATH; that
            // file is deleted and written again.
            byte[] motionData = extractMotionDataFromSEF();
            if (motionData == null) {
                element.setRecordingMode(1);
            } else {
                File fastmotiondatafile = new File(Utils.FAST_MOTION_DATA_FILE_PATH);
                if (fastmotiondatafile.exists()) {
                    fastmotiondatafile.delete();
                    String targetPath = Utils.FAST_MOTION_DATA_FILE_PATH;
                    if (createTargetFileForMotionData(motionData, targetPath)) {
                        element.setFastMotionDataPath(targetPath);
                    }
                    element.setRecordingMode(2);
                }
            }
            try {
                String sefData = extractSEFData();
                // Without SEF data, one region covers 20% to 80% of the video, so 2000 to 8000 ms
                // for 10000 ms. Its speed value is 3 for recording mode 1 and 7 for mode 2, and
                // other modes leave it unset.
                if (sefData == null) {
                    // No SEF data: use 20%..80% of the video as the slow motion region
                    SlowMotionRegion slowRegion = new SlowMotionRegion();
                    slowRegion.setSlowStartTime(mTotalDuration * 2 / 10);
                    slowRegion.setSlowEndTime(mTotalDuration * 8 / 10);
                    if (element.getRecordingMode() == 1) {
                        slowRegion.setSpeedSlowRegion(3);
                    } else if (element.getRecordingMode() == 2) {
                        slowRegion.setSpeedSlowRegion(7);
                    }
                    if (null != slowRegion) {
                        element.addSlowMotionRegions(slowRegion);
                    }

                } else {

                    // The SEF text holds one or two 'start:end:speed' groups separated by '*'.
                    // Example: '1000:4000:3*6000:9000:2' yields a region from 1000 to 4000 at
                    // speed 3 and one from 6000 to 9000 at speed 2.
                    int slowAreaFirst = sefData.indexOf("*");
                    if (slowAreaFirst != -1) {
                        String slowAreaFirstData = sefData.substring(0, slowAreaFirst);
                        String slowAreaSecondData = sefData.substring(slowAreaFirst + 1);

                        if (null != slowAreaFirstData && slowAreaFirstData.length() > 0) {
                            SlowMotionRegion slowRegion = new SlowMotionRegion();
                            int slowStartTime1 = Integer.parseInt(slowAreaFirstData.substring(0, slowAreaFirstData.indexOf(":")));
                            slowRegion.setSlowStartTime(slowStartTime1);
                            slowAreaFirstData = slowAreaFirstData.substring(slowAreaFirstData.indexOf(":") + 1);
                            int slowEndTime1 = Integer.parseInt(slowAreaFirstData.substring(0, slowAreaFirstData.indexOf(":")));
                            slowRegion.setSlowEndTime(slowEndTime1);
                            int speedRegion1 = Integer.parseInt(slowAreaFirstData.substring(slowAreaFirstData.indexOf(":") + 1));
                            slowRegion.setSpeedSlowRegion(speedRegion1);
                            if (null != slowRegion) {
                                element.addSlowMotionRegions(slowRegion);
                            }
                        }
                        if (null != slowAreaSecondData && slowAreaSecondData.length() > 0) {
                            SlowMotionRegion slowRegion = new SlowMotionRegion();
                            int slowStartTime2 = Integer.parseInt(slowAreaSecondData.substring(0, slowAreaSecondData.indexOf(":")));
                            slowRegion.setSlowStartTime(slowStartTime2);
                            slowAreaSecondData = slowAreaSecondData.substring(slowAreaSecondData.indexOf(":") + 1);
                            int slowEndTime2 = Integer.parseInt(slowAreaSecondData.substring(0, slowAreaSecondData.indexOf(":")));
                            slowRegion.setSlowEndTime(slowEndTime2);
                            String leftOver = slowAreaSecondData.substring(slowAreaSecondData.indexOf(":") + 1);
                            int speedRegion2;
                            // Only the first character of the second speed is kept when more
                            // characters follow, so '2x' gives 2; a single character is parsed
                            // whole.
                            if (leftOver != null && leftOver.length() > 1) {
                                speedRegion2 = Integer.parseInt(leftOver.substring(0, 1));
                            } else {
                                speedRegion2 = Integer.parseInt(leftOver);
                            }
                            slowRegion.setSpeedSlowRegion(speedRegion2);
                            if (null != slowRegion) {
                                element.addSlowMotionRegions(slowRegion);
                            }
                        }
                    } else {

                        // There is only one slow motion region in the SEF data
                        SlowMotionRegion slowRegion = new SlowMotionRegion();
                        int slowStartTime = Integer.parseInt(sefData.substring(0, sefData.indexOf(":")));
                        slowRegion.setSlowStartTime(slowStartTime);
                        sefData = sefData.substring(sefData.indexOf(":") + 1);
                        int slowEndTime = Integer.parseInt(sefData.substring(0, sefData.indexOf(":")));
                        slowRegion.setSlowEndTime(slowEndTime);
                        int speedRegion1 = Integer.parseInt(sefData.substring(sefData.indexOf(":") + 1));
                        slowRegion.setSpeedSlowRegion(speedRegion1);

                        if (null != slowRegion) {
                            element.addSlowMotionRegions(slowRegion);
                        }

                    }
                }
            } catch (NumberFormatException e) {
                // A non-numeric field falls back to the same 20% to 80% region used when SEF data
                // is missing; a region added before the failure stays on the element.
                SlowMotionRegion slowRegion = new SlowMotionRegion();
                slowRegion.setSlowStartTime(mTotalDuration * 2 / 10);
                slowRegion.setSlowEndTime(mTotalDuration * 8 / 10);
                if (element.getRecordingMode() == 1) {
                    slowRegion.setSpeedSlowRegion(3);
                } else if (element.getRecordingMode() == 2) {
                    slowRegion.setSpeedSlowRegion(7);
                }
                if (null != slowRegion) {
                    element.addSlowMotionRegions(slowRegion);
                }
            }

            element.set3DVideoFlag(is3DElement);
            // The full media duration is recorded before refreshTimeStamps changes mTotalDuration,
            // and the target display size comes from the Utils preview constants.
            transElem.setFullMovieDuration(mTotalDuration);
            transElem.setTargetDispWidth(Utils.PREVIEW_WIDTH);
            transElem.setTargetDispHeight(Utils.PREVIEW_HEIGHT);
            transElem.addElement(element);
            // Storing the Element in mResizeElem lets refreshTimeStamps and the speed helpers read
            // its regions and recording mode.
            mResizeElem = element;

        } catch (Exception e) {

        }

        return transElem;
    }

    private boolean checkForSupport(Intent intent) {

        // Checks run in order: a Uri is present, the path resolves to an existing regular file,
        // the format is supported, the duration is at least 1000 ms, then the resolution, then the
        // codec. The first failure shows its toast and returns false; an exception returns false
        // without a toast. Along the way it sets mVideoUri, mVideoPath, mTotalDuration and
        // mResolution, which the callers use afterwards.
        boolean result = true;

        if (intent != null) {
            try {

                String filePath;
                mVideoUri = (Uri) intent.getParcelableExtra(URI);
                if (null == mVideoUri) {
                    Toast.makeText(TrimActivity.this,
                            getResources().getString(R.string.invalid_file),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                filePath = getVEEditFilePath(mVideoUri);
                if (filePath == null || !checkFilepath(filePath)) {
                    Toast.makeText(TrimActivity.this,
                            getResources().getString(R.string.invalid_file),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Check if the mime is supported or not , else return back.
                if (!Utils.isSupportedFormat(filePath)) {
                    Toast.makeText(TrimActivity.this,
                            getResources().getString(R.string.unsupported_format),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                mVideoPath = filePath;
                mTotalDuration = (int) Utils.getVideoDurationByPath(mVideoPath);
                if (mTotalDuration < 1000) {
                    Toast.makeText(TrimActivity.this,
                            getResources().getString(R.string.unsupported_duration),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                mResolution = Utils.getVideoResolutionFromURI(mVideoPath);
                // if NOT easyshare , check for resolution
                if (!isRewriteMode) {
                    if (!Utils.isSupportedResolution(mVideoPath, mResolution, mResolutionForResize)) {
                        Toast.makeText(TrimActivity.this,
                                getResources().getString(R.string.unsupported_resolution),
                                Toast.LENGTH_LONG).show();
                        return false;
                    }
                } else {
                    // If easy share check for supported format and
                    // Resolution.
                    if (EncodeVideo.isSupportedFormat(filePath)) {
                        if (EncodeVideo.findAtom(filePath, "ctts") || EncodeVideo.checkRewritable(filePath) == 0) {
                            if (!Utils.isSupportedResolution(mVideoPath, mResolution, mResolutionForResize)) {
                                Toast.makeText(TrimActivity.this,
                                        getResources().getString(R.string.video_not_supported),
                                        Toast.LENGTH_LONG).show();

                                return false;
                            }
                        }

                    } else {
                        // Formats the encoder does not support are checked for resolution.
                        if (!Utils.isSupportedResolution(mVideoPath, mResolution, mResolutionForResize)) {
                            Toast.makeText(TrimActivity.this,
                                    getResources().getString(R.string.video_not_supported),
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }

                // -1004 is reported as an unsupported resolution and -1001 to -1003 as an
                // unsupported video; any other value passes.
                int codecErr = Utils.isSupportedCodec(mVideoPath);
                // Check for the supported video Codec and dimension
                if (codecErr == -1004) {
                    Toast.makeText(TrimActivity.this,
                            getResources().getString(R.string.unsupported_resolution),
                            Toast.LENGTH_LONG).show();
                    return false;
                } else if (codecErr == -1001 ||
                        codecErr == -1002 ||
                        codecErr == -1003) {
                    Toast.makeText(TrimActivity.this,
                            getResources().getString(R.string.video_not_supported),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

        } else {
            Toast.makeText(TrimActivity.this, "Intent is null", Toast.LENGTH_SHORT).show();
            result = false;
        }

        return result;
    }

    /*
     * Fetching and setting UI from xml and enabling and disable the views based on use case
     * */
    private void prepareUI() {
        // Binds the views and lays out one of the two timelines. It depends on mSelectBarDuration
        // and mTotalDuration from the callTrimFor methods, and it sets mTimelineWidth, mTrimBarMgr
        // and the initial thumb or box positions that the touch and playback code read.
        setContentView(R.layout.activity_trim);

        mPreview = (VideoFilePreview) findViewById(R.id.previewframe);
        mPreview.setOnPreparedListener(mPreviewPreparedListener);
        mPreview.setAdapter(mPreviewListener);

        mPlayBtn = (ImageView) findViewById(R.id.btnPreview);
        mPlayBtn.setOnClickListener(mClickListener);

        mLeftText = (TextView) findViewById(R.id.leftTime);
        mRightText = (TextView) findViewById(R.id.rightTime);

        mPreviewTimeline = (PreviewTimelineView) findViewById(R.id.trimBarView);
        mYellowBox = (ImageView) findViewById(R.id.yellow_box);
        mDragHolder = (ImageView) findViewById(R.id.drag_holder);

        mLeftTrimBar = (ImageView) findViewById(R.id.left_trim_bar);
        mRightTrimBar = (ImageView) findViewById(R.id.right_trim_bar);

        // if share video is comming from other app,
        // the logic of other app is used.
        if (mIsOtherApp) {
            mYellowBox.setVisibility(View.VISIBLE);
            mDragHolder.setVisibility(View.VISIBLE);
            mDragHolder.setOnTouchListener(dragListener);
            mYellowBox.setOnTouchListener(dragListener);
            mLeftTrimBar.setVisibility(View.GONE);
            mRightTrimBar.setVisibility(View.GONE);
            mLeftTrimBar.setOnTouchListener(null);
            mRightTrimBar.setOnTouchListener(null);

            // The timeline width is the screen width minus both trim_bar margins.
            mTimelineWidth = getResources().getDisplayMetrics().widthPixels
                    - (getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left) + getResources()
                    .getDimensionPixelSize(R.dimen.trim_bar_margin_right));

            // The box width is the selection's share of the timeline, with min_selectBar_width as
            // a floor. Example: 15000 ms of 60000 ms on 1000 px gives 250 px; a 1000 ms selection
            // would give 16 px and be raised to the minimum.
            mSelectBarWidth = mSelectBarDuration * mTimelineWidth / mTotalDuration;
            if (mSelectBarWidth < getResources().getDimensionPixelSize(
                    R.dimen.min_selectBar_width)) {
                mSelectBarWidth = getResources().getDimensionPixelSize(
                        R.dimen.min_selectBar_width);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mYellowBox
                    .getLayoutParams();
            params.width = (int) mSelectBarWidth;
            params.height = getResources().getDimensionPixelSize(R.dimen.yellow_box_height);
            params.bottomMargin = getResources().getDimensionPixelSize(
                    R.dimen.yellow_box_margin_bottom);
            mYellowBox.setLayoutParams(params);
            // The box starts centred: (1000 − 250) / 2 = 375 px, which is 22500 ms, so the labels
            // show 00:00:22 and 00:00:37.
            mYellowBoxStartTime = getTimeFromPos((mTimelineWidth - mSelectBarWidth) / 2);

            mTrimBarMgr = mPreviewTimeline.init(mSelectBarWidth, mTotalDuration, mIsPhotoring, mIsEasyShare);

            mLeftText.setText(getTimeInText(mYellowBoxStartTime));
            mRightText.setText(getTimeInText(mYellowBoxStartTime + mSelectBarDuration));

            mPlayBtn.setNextFocusDownId(R.id.yellow_box);

        } else if (mIsPhotoring || mIsEasyShare) {
            mYellowBox.setVisibility(View.GONE);
            mDragHolder.setVisibility(View.GONE);
            mDragHolder.setOnTouchListener(null);
            mYellowBox.setOnTouchListener(null);
            mLeftTrimBar.setVisibility(View.VISIBLE);
            mRightTrimBar.setVisibility(View.VISIBLE);
            mLeftTrimBar.setOnTouchListener(trimTouchListener);
            mRightTrimBar.setOnTouchListener(trimTouchListener);
            resetTrimBars();

            // The screen is forced to landscape next, so in portrait the height, the side that
            // becomes the width, is used. Both margins are trim_bar_margin_left_photoring.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mTimelineWidth = getResources().getDisplayMetrics().widthPixels
                        - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left_photoring) * 2;
            } else {
                mTimelineWidth = getResources().getDisplayMetrics().heightPixels
                        - getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left_photoring) * 2;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mPreviewTimeline.setBackgroundResource(R.color.transparent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreviewTimeline
                    .getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.trim_bar_height_photoring);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_photoring);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_photoring);
            mPreviewTimeline.setLayoutParams(params);

            RelativeLayout.LayoutParams leftTextParams = (RelativeLayout.LayoutParams) mLeftText.getLayoutParams();
            leftTextParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.trim_text_margin_bottom_photoring);
            leftTextParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left_photoring);
            mLeftText.setLayoutParams(leftTextParams);

            RelativeLayout.LayoutParams rightTextParams = (RelativeLayout.LayoutParams) mRightText.getLayoutParams();
            rightTextParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.trim_text_margin_bottom_photoring);
            rightTextParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_right_photoring);
            mRightText.setLayoutParams(rightTextParams);

            // These modes pass 0 as the select bar width; the seek bar is shown from the start and
            // the left thumb sits at 0.
            mTrimBarMgr = mPreviewTimeline.init(0, mTotalDuration, mIsPhotoring, mIsEasyShare);
            mTrimBarMgr.showSeekbar(true);
            mLeftText.setText(getTimeInText(0));
            mLeftThumbPos = 0;

            // Setting layout for left trim bar and right trim bar
            RelativeLayout.LayoutParams mLeftTrimBarParams = (RelativeLayout.LayoutParams) mLeftTrimBar
                    .getLayoutParams();
            RelativeLayout.LayoutParams mRightTrimBarParams = (RelativeLayout.LayoutParams) mRightTrimBar
                    .getLayoutParams();

            mLeftTrimBarParams.height = getResources().getDimensionPixelSize(
                    R.dimen.trim_thumb_height_easyshare);
            mRightTrimBarParams.height = getResources().getDimensionPixelSize(
                    R.dimen.trim_thumb_height_easyshare);

            // The mIsEasyShare mode starts with the whole video selected: the right thumb at the
            // full width and the end label at the total duration.
            if (mIsEasyShare) {
                mRightThumbPos = mTimelineWidth;
                mRightText.setText(getTimeInText(mTotalDuration));

                mLeftTrimBarParams.width = getResources().getDimensionPixelSize(
                        R.dimen.trim_thumb_width_easyshare);
                mRightTrimBarParams.width = getResources().getDimensionPixelSize(
                        R.dimen.trim_thumb_width_easyshare);
            }
            else {
                // The label is set before the long-video reassignment below, so it shows the value
                // callTrimForPhotoring left; the right thumb position uses the reassigned value.
                mRightText.setText(getTimeInText(PHOTORING_MAX_THRESHOLD));
                if(mTotalDuration>VIDEO_DURATION_THRESHOLD){
                    PHOTORING_MAX_THRESHOLD = 450 * 1000;
                    PHOTORING_MIN_THRESHOLD = 30 * 1000;
                }
                mRightThumbPos =  (int)getPosFromTime(PHOTORING_MAX_THRESHOLD);

                mLeftTrimBarParams.width = getResources().getDimensionPixelSize(
                        R.dimen.trim_thumb_width_easyshare);
                mRightTrimBarParams.width = getResources().getDimensionPixelSize(
                        R.dimen.trim_thumb_width_easyshare);

                // The right bar is placed by left margin instead of parent alignment. For videos
                // shorter than VIDEO_DURATION_THRESHOLD the margin is the thumb position plus
                // trim_bar_margin_photoring. When the limit covers the whole video, the video's
                // end minus the bar width plus the left bar's margin is used instead of the thumb
                // position. Longer videos place it two bar widths after the left bar's margin.
                mRightTrimBarParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mRightTrimBarParams.leftMargin = (PHOTORING_MAX_THRESHOLD < mTotalDuration ? mRightThumbPos
                        : (int) getPosFromTime(mTotalDuration) - mRightTrimBarParams.width
                        + mLeftTrimBarParams.leftMargin);
                mRightTrimBarParams.leftMargin = (mTotalDuration < VIDEO_DURATION_THRESHOLD ?mRightTrimBarParams.leftMargin
                        + getResources().getDimensionPixelSize(
                        R.dimen.trim_bar_margin_photoring) : mLeftTrimBarParams.leftMargin + mLeftTrimBarParams.width * 2
                        + getResources().getDimensionPixelSize(
                        R.dimen.trim_bar_margin_photoring));
            }

            mLeftTrimBar.setLayoutParams(mLeftTrimBarParams);
            mRightTrimBar.setLayoutParams(mRightTrimBarParams);

            // DPAD focus moves from the play button to the left bar and from there to the right
            // bar.
            mPlayBtn.setNextFocusDownId(R.id.left_trim_bar);
            mLeftTrimBar.setNextFocusRightId(R.id.right_trim_bar);
            
        }

        // Tracks focus in every mode; only the mIsOtherApp mode shows the box, so only there can
        // it gain focus.
        mYellowBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    yellow_box_focused = true;
                } else {
                    yellow_box_focused = false;
                }
            }
        });
    }

    private void registerforReceivers() {
        // Registers the receivers and listeners that pause playback or cancel a resize, plus the
        // local session receiver and the cover listener; onDestroy undoes each of them.
        // initActivity calls it only after validation succeeds.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        // Media mount and scanner broadcasts carry a file: data URI, and a filter that names
        // actions but no scheme does not match intents that carry data, so the scheme is required.
        intentFilter.addDataScheme("file");
        registerReceiver(mGlobalBroadcastReceiver, intentFilter);

        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, smsFilter);

        // When adding the MIME type fails, the filter is still registered with the action alone.
        IntentFilter mmsFilter = new IntentFilter(MMS_RECEIVED);
        try {
            mmsFilter.addDataType(MIME_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        TelephonyManager mgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // Call state changes go to phoneStateListener until onDestroy switches them off with
            // LISTEN_NONE.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        registerReceiver(mmsReceiver, mmsFilter);

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction("BROADCAST_TRIM_NEW_SESSION");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadCastReceiver,
                intentFilterLocal);

        //Following code handles broadcast to handle headset removal
        IntentFilter mHeadsetFilter = new IntentFilter();
        mHeadsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadSetReceiver, mHeadsetFilter);

        // Any failure to initialize the cover SDK leaves mCoverManager null and skips the
        // listener.
        boolean mDeviceSupportCoverSDK = true;

        mScover = new Scover();
        try {
            mScover.initialize(this);
        } catch (IllegalArgumentException e) {
            mDeviceSupportCoverSDK = false;
            e.printStackTrace();
        } catch (SsdkUnsupportedException e) {
            mDeviceSupportCoverSDK = false;
            e.printStackTrace();
        }

        if (mDeviceSupportCoverSDK) {
            // Listen for cover state changes if the cover feature is enabled.
            if (mScover.isFeatureEnabled(1)) {
                mCoverManager = new ScoverManager(this);
                mCoverManager.registerListener(mCoverStateListener);
            }
        }
    }

    private void setResolutionDataForResize() {
        // Assigns codec type numbers by mode and output size. The mIsEasyShare mode always gets
        // the same pair. Otherwise 176×144 gets one video value and the listed sizes from 320×240
        // to 3840×2160 get another, while any other size keeps the values ResolutionData started
        // with.
        if (mIsEasyShare) {
            mResolutionForResize.videoCodecType = 4;
            mResolutionForResize.audioCodecType = 2;

        } else {
            if (mResolutionForResize.width == 176
                    && mResolutionForResize.height == 144) {
                mResolutionForResize.videoCodecType = 3;
                mResolutionForResize.audioCodecType = 2;
            } else if ((mResolutionForResize.width == 320 && mResolutionForResize.height == 240)
                    || (mResolutionForResize.width == 640 && mResolutionForResize.height == 480)
                    || (mResolutionForResize.width == 720 && mResolutionForResize.height == 480)
                    || (mResolutionForResize.width == 1280 && mResolutionForResize.height == 720)
                    || (mResolutionForResize.width == 1920 && mResolutionForResize.height == 1080)
                    || (mResolutionForResize.width == 2560 && mResolutionForResize.height == 1440)
                    || (mResolutionForResize.width == 3840 && mResolutionForResize.height == 2160)) {
                mResolutionForResize.videoCodecType = 4;
                mResolutionForResize.audioCodecType = 2;
            }
        }
    }

    private Element createResizeElement(String path) {
        // Builds a resize job covering the whole file. The duration and the UHD flag come from one
        // retriever, released before the Element is filled. Size, resolution and codec values come
        // from mOutputSize and mResolutionForResize, so both must be set first; save later narrows
        // the start and end times.
        Element resizeObj;
    // Get Duration
        MediaMetadataRetriever retriever = Utils.getRetrieverForSource(path);
        int lDuration = Utils.getVideoDuration(retriever, path);
        boolean isUHDVideo = Utils.isUHDVideo(retriever);
        Utils.releaseRetriever(retriever);
    // Fill out structure
        resizeObj = new Element();
        resizeObj.setStartTime(0);
        resizeObj.setEndTime(lDuration);
        resizeObj.setOutputFileSize(mOutputSize);
        resizeObj.setResizeWidth(mResolutionForResize.width);
        resizeObj.setResizeHeight(mResolutionForResize.height);
        resizeObj.setResizeInputFilename(path);
        if (mIsPhotoring) {
            // Photoring output alternates between two names so that the output is never the input
            // file: input photoring_temp.mp4 writes temp.mp4, and any other input writes
            // photoring_temp.mp4.
            if (path.equals(mOutputPath + "photoring_temp.mp4")) {
                resizeObj.setResizeOutputFilename(mOutputPath + "temp.mp4");
            } else {
                resizeObj.setResizeOutputFilename(mOutputPath + "photoring_temp.mp4");
            }
        } else {
            // Other modes write to the next unused name derived from the input path; save may
            // replace it with a name the user chose.
            resizeObj.setResizeOutputFilename(Utils.getNextAvailableName(path));
        }
        resizeObj.setResizeStartTime(0);
        resizeObj.setResizeEndTime(lDuration);
        resizeObj.setResizemaxSize((int) mOutputSize);
        resizeObj.setResizeVideoCodec(mResolutionForResize.videoCodecType);
        resizeObj.setResizeAudioCodec(mResolutionForResize.audioCodecType);
        resizeObj.setFlagForUHDVideo(isUHDVideo);
        return resizeObj;
    }

    private byte[] extractMotionDataFromSEF() {
        // Returns the FastMotion_Data block of a SEF file, or null when the file is not SEF, lacks
        // the block, or reading throws.
        byte[] sefMotionData = null;
        try {
            if (SEF.isSEFFile(mVideoPath)) {
                sefMotionData = SEF.getSEFData(mVideoPath, "FastMotion_Data");
            }
        } catch (Exception e) {
        }
        return sefMotionData;
    }

    /**
     * Reads the slow motion region data stored in the SEF file of the video.
     * Returns null if the file has none.
     */
    private String extractSEFData() {
        // The bytes are decoded with the platform default charset. Any exception, including the
        // one new String throws on a null block, yields null.
        try {
            if (SEF.isSEFFile(mVideoPath)) {
                byte[] sefByteData = SEF.getSEFData(mVideoPath, "SlowMotion_Data");
                return new String(sefByteData);
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onResume() {
        // Without permission nothing runs. Otherwise it sends the stop broadcast, then either
        // resets the preview while a resize runs or recreates the player and seeks to the mode's
        // position. That is the left bar for mIsPhotoring; for the other modes it is the resume
        // point when one exists, else the left bar or the yellow box start.
        super.onResume();
        if(RuntimePermissionUtils.hasStoragePermissions(this)) {
            if (!isFinishing()) {
                intentBroadcast = new Intent();
                intentBroadcast.setAction("intent.stop.app-in-app");
                intentBroadcast.putExtra("stopFrom", "VideoTrimmer");
                sendBroadcast(intentBroadcast);

                // While a resize runs, the player is only reset and no video is loaded.
                if (Resize.gResize != null && Resize.gResize.isResizeRunning()) {
                    mPreview.reset();
                } else {
                    mPreview.createMediaPlayer();
                    prepareVideo();
                    if (mIsPhotoring) {
                        mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
                    } else if (mIsEasyShare) {
                        if (mLastPlayedPos != -1) {
                            mPreview.seekTo(mLastPlayedPos);
                        } else {
                            mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
                        }
                    } else {
                        if (mLastPlayedPos != -1) {
                            mPreview.seekTo(mLastPlayedPos);
                        } else {
                            mPreview.seekTo(mYellowBoxStartTime);
                        }
                    }
                }
                if (mPreview != null) {
            /*
             * On the first resume the preview is shown after 500 ms and the init state is reset;
             * otherwise the surface is made transparent after 200 ms.
             */
                    if (mIsInitState) {
                        // The first resume after initActivity shows the preview after 500 ms and
                        // leaves the initial state; later resumes only make the surface
                        // transparent after 200 ms.
                        new  Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPreview.setVisibility(View.VISIBLE);
                                mIsInitState = false;
                                mPreview.setSurfaceTransparent();
                            }
                        }, 500);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPreview.setSurfaceTransparent();
                            }
                        }, 200);
                    }
                }
            }
        }
    }

    public float getNormalRegionSpeedRate() {
        // Playback rate for regions outside slow motion: 0 with no Element, 1/8 for recording mode
        // 1 without the SlowMotionT flag, and 1 otherwise.
        float rate = 1.0f;
        if (mResizeElem == null) {
            rate = 0.0f;
        } else if ((mResizeElem.getRecordingMode() == 1) && !mResizeElem.getFlagForSlowMotionTVideo()) {
            rate = 1f / 8f;
        }
        return rate;
    }

    private void refreshTimeStamps(boolean update) {
        // Walks the start, each slow region's start and end, and the end of mResizeElem. Each
        // segment's media length, scaled by recordedSpeed / speedRate × (mCurrentFps / 30), is
        // added to a running playback time. Example, mode 1 without the flag, 30 fps, 10000 ms,
        // one region from 2000 to 8000 at speed 3: 0 to 2000 scales by 1 and gives 2000; the
        // region scales by 1 / 0.25 = 4 and gives 26000; the rest gives 28000. mTotalDuration
        // becomes 28000 and mOriginalDuration 10000.
        long carry_changed_time = 0;
        long carry_media_time = 0;
        if (null != mResizeElem) {
            changedTime.clear();
            mediaTime.clear();
            List<SlowMotionRegion> slowRegionsList = mResizeElem.getSlowMotionRegionsList();
            if (mResizeElem.getStartTime() >= 0) {
                carry_changed_time = mResizeElem.getStartTime();
                carry_media_time = mResizeElem.getStartTime();
                changedTime.add(mResizeElem.getStartTime());
                mediaTime.add(carry_media_time);
            }
            for (int j = 0; j < slowRegionsList.size(); j++) {
                SlowMotionRegion slowRegion = slowRegionsList.get(j);
                if ((slowRegion.getSlowStartTime() >= 0) && (slowRegion.getSlowEndTime() >= 0)) {
                    float speedRate = getNormalRegionSpeedRate();
                    float recordedSpeed = getRecordedSpeed(false);
                    // mCurrentFps / 30 is integer division: 30 fps gives 1, 60 gives 2 and 120
                    // gives 4.
                    carry_changed_time += Math.round((slowRegion.getSlowStartTime() - carry_media_time) * (recordedSpeed / speedRate) * (mCurrentFps / 30));
                    carry_media_time = slowRegion.getSlowStartTime();
                    changedTime.add(carry_changed_time);
                    mediaTime.add(carry_media_time);
                    int speed = slowRegion.getSpeedSlowRegion();
                    // Map the region speed value to a playback speed rate
                    if (speed == 3) {
                        speedRate = 0.25f;
                    } else if (speed == 2) {
                        speedRate = 0.5f;
                    } else if (speed == 1) {
                        speedRate = 1f;
                    } else if (speed == 4) {
                        speedRate = 0.125f;
                    } else if (speed == 6) {
                        speedRate = 4f;
                    } else if (speed == 7) {
                        speedRate = 8f;
                    } else if (speed == 8) {
                        speedRate = 16f;
                    } else if (speed == 9) {
                        speedRate = 32f;
                    }
                    recordedSpeed = getRecordedSpeed(true);
                    carry_changed_time += Math.round((slowRegion.getSlowEndTime() - carry_media_time) * (recordedSpeed / speedRate) * (mCurrentFps / 30));
                    carry_media_time = slowRegion.getSlowEndTime();
                    changedTime.add(carry_changed_time);
                    mediaTime.add(carry_media_time);
                }
            }
            if (mResizeElem.getEndTime() > 0) {
                float speedRate = getNormalRegionSpeedRate();
                float recordedSpeed = getRecordedSpeed(false);
                carry_changed_time += Math.round((mResizeElem.getEndTime() - carry_media_time) * (recordedSpeed / speedRate) * (mCurrentFps / 30));
                carry_media_time = mResizeElem.getEndTime();
                changedTime.add(carry_changed_time);
                mediaTime.add(carry_media_time);
            }
            mOriginalDuration = mTotalDuration;
            mTotalDuration = (int) carry_changed_time;
        }
    }

    /**
     * @brief: This method will determine the minimum recorded speed data
     * present in the video.
     */
    public float getRecordedSpeed(boolean isSlowRegion) {
        // Returns 0 with no Element. With the SlowMotionT flag it is 1/8 everywhere. Without the
        // flag, recording mode 1 gives 1/8 outside slow regions and 1 inside them, and other modes
        // give 1.
        float speed = 1f / 8f;
        if (mResizeElem == null) {
            speed = 0.0f;
        } else {
            if (!mResizeElem.getFlagForSlowMotionTVideo()) {
                if (mResizeElem.getRecordingMode() == 1) {
                    if (isSlowRegion) {
                       speed = 1.0f;
                    }
                } else {
                    speed = 1.0f;
                }
            }
        }
        return speed;
    }

    @Override
    protected void onPause() {
        // When Resize.gResize exists and is idle, playback is paused and the seek updater is
        // removed. Whenever there is a preview, the player is then stopped, blacked out and reset,
        // and the play icon restored. In the mIsEasyShare mode, with an unchanged range and a
        // resume point, mLastPlayedPos is refreshed from mCurrPos so onResume seeks there.
        super.onPause();
        if(RuntimePermissionUtils.hasStoragePermissions(this)) {
            if (Resize.gResize != null && Resize.gResize.isResizeRunning() == false) {
                onPreviewPause(false, false);
                removeCallbacks();
            }
            // To reset player in onPause to avoid delay in quick flow
            if (mPreview != null) {
                mPreview.stop();
                mPreview.setSurfaceBlack();
                mPlayBtn.setImageResource(R.drawable.video_trim_play_n);
                mPreview.reset();
                if (mIsEasyShare && !mIsChangedPosition && mLastPlayedPos != -1) {
                    mLastPlayedPos = (int) mCurrPos;

                }
            }
        }
    }

    @Override
    protected void onRestart() {
        // Re-checks permission when it was missing at onStop or when the rationale dialog's
        // settings button was pressed; if it is granted now, setcontent builds the screen. The
        // flag is cleared either way.
        super.onRestart();
        if (mNeedToCheckForStoragePermissionOnRestart || !RuntimePermissionUtils.hasStoragePermissions(getApplicationContext())) {
            if (checkForStoragePermission()) {
                onStoragePermissionApproved();
            }
            mNeedToCheckForStoragePermissionOnRestart = false;
        }
    }

   /*
    * If the storage permission is revoked, onStop sets
    * mNeedToCheckForStoragePermissionOnRestart so that
    * the permission is checked again on restart*/
    @Override
    protected void onStop() {
        // A missing permission at stop makes onRestart re-check it when the user comes back.
        if(!RuntimePermissionUtils.hasStoragePermissions(this)){
            mNeedToCheckForStoragePermissionOnRestart = true;
        }
        super.onStop();
    }

    /*
     * Creating new actionbar layout for cancel and done using actionbar_cancel_done file in layout
     * directory
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Replaces the menu with a custom cancel/done action bar view each time the menu is
        // created; invalidateOptionsMenu from the easy-share touch code triggers a rebuild.
        menu.clear();
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionView = getLayoutInflater().inflate(R.layout.actionbar_cancel_done, null);
        actionBar.setCustomView(actionView);
        /***
         * @brief: To remove actionbar padding/margin
         */
        if (actionView.getParent() instanceof Toolbar) {
            Toolbar parent = (Toolbar) actionView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

        actionBar.show();

        TextView doneText  = (TextView) actionView.findViewById(R.id.action_done_layout).findViewById(R.id.action_done);
        TextView cancelText  = (TextView) actionView.findViewById(R.id.action_cancel_layout).findViewById(R.id.action_cancel);

        // In the mIsEasyShare mode the done text is grey and has no listener until the range
        // changes.
        if (mIsChangedPosition == false && mIsEasyShare) {
            doneText.setTextColor(Color.GRAY);
            doneText.setOnClickListener(null);
        } else {
            doneText.setOnClickListener(mActionBarClickListener);
        }

        cancelText.setOnClickListener(mActionBarClickListener);


        setButtonsBackground(this);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * @brief: Menu Item Selection by User.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home pauses and finishes after 500 ms without setting a result. Cancel and done follow
        // the same logic as the custom action bar listener.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onPreviewPause(false, false);
                handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
                break;
            case R.id.vpa_menu_cancel:
                onPreviewPause(false, false);
                if (!mIsEasyShare || !mIsChangedPosition) {
                    cancel();
                } else {
                    showDialog(DialogUtils.DIALOG_CANCEL_DISCARD);
                }
                break;
            case R.id.vpa_menu_done:
                onDoneSelected();
                break;
        }
        return true;
    }

    /**
     * @brief: Done, from the action bar or the menu: easy share checks the free space first.
     */
    private void onDoneSelected() {
        // The mIsEasyShare mode estimates the output as the file size times the selected fraction
        // and requires that plus 0.5% to be free on external storage. Example: a 100,000,000-byte
        // file with 30000 of 60000 ms selected needs 50,250,000 free bytes; otherwise a toast is
        // shown instead of the save dialog.
        onPreviewPause(false, false);

        if (mIsPhotoring) {
            save("");
        } else if (mIsEasyShare) {
            String dirPath = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(dirPath);
            long availableSpace = stat.getAvailableBlocksLong()
                    * stat.getBlockSizeLong();
            long leftthumbPos = (int) getTimeFromPos(mLeftThumbPos);
            long rightThumbPos = (int) getTimeFromPos(mRightThumbPos);

            long mOutputSizeTemp = mOutputSize * (rightThumbPos - leftthumbPos)
                    / mTotalDuration;
            // 0.5 percent extra margin
            if ((1005L * mOutputSizeTemp / 1000L) > availableSpace) {
                Toast.makeText(TrimActivity.this,
                        R.string.not_enough_space_delete_some_items, Toast.LENGTH_SHORT)
                        .show();
            } else {
                showDialog(DialogUtils.DIALOG_PROJECT_SAVE);
            }
        } else {
            showDialog(DialogUtils.DIALOG_PROJECT_SAVE);
        }
    }

    /**
     * @brief: Dialog creation based on DialogID.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // DIALOG_RESIZE_PROGRESS builds a new progress dialog only while a resize runs; otherwise
        // it returns the previous mProgress, which may be null.
        Dialog lDialog = null;
        switch (id) {
            case DialogUtils.DIALOG_PROJECT_SAVE:
                lDialog = DialogUtils.createTrimDialog(this, mVideoPath);
                // The save dialog forces the soft keyboard visible when it is shown.
                lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;

            case DialogUtils.DIALOG_CANCEL_DISCARD:
                lDialog = DialogUtils.createCancelDialog(this, this, mVideoPath);
                break;

            case DialogUtils.DIALOG_RESIZE_PROGRESS:
                if (Resize.gResize.isResizeRunning()) {
                    mProgress = DialogUtils.createResizeProgressDialog(this, Resize.gResize);
                }
                lDialog = mProgress;
                break;
        }

        return lDialog;
    }

    public void showSaveDialog() {
        // Removes the discard dialog so it is recreated next time, then shows the save dialog.
        removeDialog(DialogUtils.DIALOG_CANCEL_DISCARD);
        showDialog(DialogUtils.DIALOG_PROJECT_SAVE);
    }

    /**
     * @breif: To bind the keyevents.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the yellow box has focus, DPAD left and right move it and are consumed. The
        // headset hook toggles playback. Back is consumed: it pauses, then cancels at once unless
        // the mIsEasyShare mode has a changed range, in which case it asks first. Other keys
        // return false so the framework handles them.
        boolean handled = true;

        if (yellow_box_focused) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                mYellowBox.requestFocus();
                dragDPADLeft();
                return handled;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                mYellowBox.requestFocus();
                dragDPADRight();
                return handled;
            }

        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (mPreview.isPlaying()) {
                    onPreviewPause(false, false);
                } else {
                    onPreviewPause(true, false);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                onPreviewPause(false, false);
                if (!mIsEasyShare || !mIsChangedPosition) {
                    cancel();
                } else {
                    showDialog(DialogUtils.DIALOG_CANCEL_DISCARD);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * @brief: Cancel invoked by user, handling cancel by user.
     */
    private void cancel() {
        // The result is set before the delayed finish, so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
    }


    /**
     * @brief: Formats a time in milliseconds as "hh:mm:ss ".
     *
     * @param time
     * @return
     */
    private static String getTimeInText(long time) {
        // Builds hh:mm:ss with at least two digits per field plus a trailing space, using the
        // default locale's NumberFormat. Example: 3725000 ms is 3725 s and prints "01:02:05 ".
        // Hours are not capped, so 100 hours prints 100 in the first field.
        NumberFormat numForm = NumberFormat.getInstance();
        numForm.setMinimumIntegerDigits(2);
        StringBuilder sb = new StringBuilder();
        long seconds = time / 1000;
        sb.append(numForm.format(seconds % 60));
        long minutes = seconds / 60;
        sb.insert(0, numForm.format(minutes % 60) + ":");
        sb.insert(0, numForm.format(minutes / 60) + ":");
        sb.append(" ");
        return sb.toString();
    }

    /**
     * @brief: Updating the pause screen while seekbar update.
     *
     * @param errorScenario
     */
    private void initPausedScreen(boolean errorScenario) {
        // Refreshes both labels after a pause and does nothing while finishing or in the
        // background. The start label shows the player position, or the yellow box start in an
        // error case or when reading the position throws; in that last case the player is also
        // reset and prepared again.
        if (isFinishing() || !AppLifeCycleHandler.isApplicationInForeground()) {
            return;
        }
        try {
            if (errorScenario) {
            /* Do not refer to the video position when error is reported */
                mLeftText.setText(getTimeInText(mYellowBoxStartTime));
            } else {
                mLeftText.setText(getTimeInText(mPreview.getCurrentPosition()));
            }
        } catch (Exception e) {
            mPreview.reset();
            prepareVideo();
            mLeftText.setText(getTimeInText(mYellowBoxStartTime));
        }
        if (mIsPhotoring || mIsEasyShare) {
            mRightText.setText(getTimeInText(getTimeFromPos(mRightThumbPos)));
            // For long mIsPhotoring videos, once the limits have been raised, the end label shows
            // the start plus newEndTime instead of the right bar time.
            if((mIsPhotoring)
                    && (mTotalDuration>VIDEO_DURATION_THRESHOLD)
                    &&PHOTORING_MAX_THRESHOLD != 15 * 1000){
                mRightText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)+ (int)newEndTime(mLeftThumbPos, mRightThumbPos)));
            }

        } else {
            mRightText.setText(getTimeInText(mYellowBoxStartTime + mSelectBarDuration));
        }
    }

    /**
     * @brief: Pause status play.
     *
     * @param preview
     * @param errorScenario
     */
    private void onPreviewPause(boolean preview, boolean errorScenario) {
        // A true preview argument starts playback and false pauses. Playing begins at the
        // selection start, with the second argument true, when there is no resume point, and
        // otherwise resumes at mLastPlayedPos with false. Pausing runs only if playback is not
        // already paused, and whenever the state ends paused the labels are refreshed.
        if (null == mPreview) {
            return;
        }
        if (preview) {
            boolean isPlayStarted = false;
            if (mIsPhotoring || mIsEasyShare) {
                if (mLastPlayedPos == -1) {
                    mTrimBarMgr.setLeftThumbPosition(mLeftThumbPos);
                    mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
                    isPlayStarted = mPreview.play(getTimeFromPos(mLeftThumbPos), true);
                } else {
                    isPlayStarted = mPreview.play(mLastPlayedPos, false);
                }
            } else {
                if (mLastPlayedPos == -1) {
                    isPlayStarted = mPreview.play(mYellowBoxStartTime, true);
                } else {
                    isPlayStarted = mPreview.play(mLastPlayedPos, false);
                }
            }
            if (isPlayStarted) {
                mIsPaused = false;
                mPlayBtn.setImageResource(R.drawable.video_trim_pause_n);
                mPlayBtn.setContentDescription(getResources().getString(R.string.pause));
            }
        } else if (!mIsPaused) {
            mPreview.pause();
            mPlayBtn.setImageResource(R.drawable.video_trim_play_n);
            mPlayBtn.setContentDescription(getResources().getString(R.string.play));
            mIsPaused = true;
        }
        if (mIsPaused) {
            initPausedScreen(errorScenario);
        }
    }

    public void save(String name) {
        // Stops and resets the preview, writes the chosen range into the job, then starts Resize,
        // or ExportWrapper when isSFVideo is set. The mIsPhotoring mode keeps its generated output
        // name, so the name argument only matters in the other modes. Failing to start shows
        // toast_fail_trim.
        mPreview.stop();
        mPreview.reset();

        if (mIsPhotoring || mIsEasyShare) {
            mResizeElem.setResizeStartTime((int) getTimeFromPos(mLeftThumbPos));
            mResizeElem.setResizeEndTime((int) getTimeFromPos(mRightThumbPos));

            // Long mIsPhotoring videos end at the start plus newEndTime, not at the right bar.
            if(mIsPhotoring && mTotalDuration>VIDEO_DURATION_THRESHOLD){
                mResizeElem.setResizeEndTime((int) getTimeFromPos(mLeftThumbPos)+(int)newEndTime(mLeftThumbPos, mRightThumbPos));
            }

            if (mIsEasyShare) {
                // The output goes beside the source as name.mp4. The budget is the current file
                // length scaled to the range plus 0.5%: a 40,000,000-byte file of 60000 ms cut to
                // 15000 ms gives 10,000,000, then 10,050,000.
                mResizeElem.setResizeOutputFilename(mOutputPath + name + ".mp4");
                if (mVideoPath != null) {
                    File tmpFileObj = new File(mVideoPath);
                    mOutputSize = tmpFileObj.length();
                }
                mOutputSize = mOutputSize * (mResizeElem.getResizeEndTime() - mResizeElem.getResizeStartTime()) / mTotalDuration;
				/* Apply 0.5% margin */
                mOutputSize = mOutputSize * 1005 / 1000;
                mResizeElem.setOutputFileSize(mOutputSize);
            }
        } else {
            // The mIsOtherApp mode takes its range from the yellow box: mYellowBoxStartTime plus
            // the fixed selection length.
            mResizeElem.setResizeOutputFilename(mOutputPath + name + ".mp4");
            mResizeElem.setResizeStartTime((int) mYellowBoxStartTime);
            mResizeElem.setResizeEndTime((int) (mYellowBoxStartTime + mSelectBarDuration));
        }
		/* need to close the dialog for option menu */
        removeDialog(DialogUtils.DIALOG_PROJECT_SAVE);
        try {
            if (isSFVideo) {
                mExportInterface.startExport(this, mTransElem, new ExpAdapter(), ExportWrapper.ExportLaunchMode.NormalExport);
            } else {
                Resize.gResize.startResizeService(this, mResizeElem, new ResAdapter(), isRewriteMode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.toast_fail_trim, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @brief: Show unsupported Dialog.
     */
    private void showUnsupportedFormatDialog() {
        // Modal error dialog that cannot be cancelled and whose button finishes the activity; it
        // is skipped while finishing.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.cannot_play_title));
            builder.setMessage(getResources().getString(R.string.cannot_play_message));
            builder.setNeutralButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    private void startSeekbarUpdate() {
        // Runs mSeekbarUpdater on the preview's queue; it keeps rescheduling itself until playback
        // pauses or the end is reached.
        mPreview.post(mSeekbarUpdater);
    }

    private void removeCallbacks() {
        // Stops pending seek bar updates; onPause calls it so no update runs against a reset
        // player.
        if (mPreview != null) {
            mPreview.removeCallbacks(mSeekbarUpdater);
        }
    }

   /*
    * Seekbar position update while playing.
	* The update interval is a twentieth of the duration, at most 100 ms.
	* */
    private Runnable mSeekbarUpdater = new Runnable() {

        @Override
        public void run() {
            int wait_time = 100;
            // wait_time is 100 ms, or a twentieth of the duration when that is smaller: a 1500 ms
            // video ticks every 75 ms.
            if ((mTotalDuration / 20) < 100) {
                wait_time = mTotalDuration / 20;
            }
            if (!mIsPaused) {

                long currTime = mPreview.getCurrentPosition();
                long delayTime;
                if (!mIsPhotoring && !mIsEasyShare) {

                    if (currTime < mYellowBoxStartTime) {
                        currTime = mYellowBoxStartTime;
                    }

                    if (currTime > mYellowBoxStartTime + mSelectBarDuration) {
                        currTime = mYellowBoxStartTime + mSelectBarDuration;
                    }

                    delayTime = (mYellowBoxStartTime + mSelectBarDuration) - currTime;

                } else {
                    // Only the mIsEasyShare mode clamps currTime to the bars; the mIsPhotoring
                    // mode just measures the time left to the right bar.
                    if (mIsEasyShare) {
                        if (currTime < getTimeFromPos(mLeftThumbPos)) {
                            currTime = getTimeFromPos(mLeftThumbPos);
                        }
                    }

                    if (mIsEasyShare) {
                        if (currTime > getTimeFromPos(mRightThumbPos)) {
                            currTime = getTimeFromPos(mRightThumbPos);
                        }
                    }

                    delayTime = getTimeFromPos(mRightThumbPos) - currTime;
                }

                if (delayTime >= wait_time) {
                    delayTime = wait_time;
                }

                if (delayTime > 0) {
                    mLastPlayedPos = currTime;
                    mCurrPos = currTime;
                    mPreview.postDelayed(this, delayTime);
                } else {
                    mPreviewListener.onCompleted();

                }
                // mLastPlayedPos is -1 here only when onCompleted has just cleared it, so the UI
                // jumps back to the selection start.
                if (mLastPlayedPos != -1) {

                    mTrimBarMgr.setSeekBarPosition((int) getPosFromTime(currTime));
                    mLeftText.setText(getTimeInText(currTime));
                } else {

                    if (!mIsPhotoring && !mIsEasyShare) {

                        mTrimBarMgr.setSeekBarPosition((int) getPosFromTime(mYellowBoxStartTime));
                        mLeftText.setText(getTimeInText(mYellowBoxStartTime));
                        mPreview.seekTo(mYellowBoxStartTime);
                    } else {

                        mTrimBarMgr.setSeekBarPosition(mLeftThumbPos);
                        mLeftText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)));
                        mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
                    }
                }
                // Long mIsPhotoring videos stop once playback passes the start plus newEndTime,
                // rewinding to the left bar.
                if((mIsPhotoring)
                        && (mTotalDuration>VIDEO_DURATION_THRESHOLD)
                        && currTime > getTimeFromPos(mLeftThumbPos)+newEndTime(mLeftThumbPos,mRightThumbPos)){
                    mPreview.seekTo(getTimeFromPos(mLeftThumbPos));
                    mTrimBarMgr.setSeekBarPosition(mLeftThumbPos);
                    mPreviewListener.onCompleted();
                    currTime = getTimeFromPos(mLeftThumbPos);
                    mRightText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)+ (int)newEndTime(mLeftThumbPos, mRightThumbPos)));
                }
            }
        }
    };

    private VideoFilePreview.Adapter mPreviewListener = new VideoFilePreview.Adapter() {

        @Override
        public void onError() {
            if (!isFinishing()) {
                mTrimBarMgr.showSeekbar(false);
                mLastPlayedPos = -1;
                showUnsupportedFormatDialog();
            }
        }

        @Override
        public void onPlayed() {
            mTrimBarMgr.showSeekbar(true);
            startSeekbarUpdate();
        }

        @Override
        public void onCompleted() {
            mTrimBarMgr.showSeekbar(false);
            mLastPlayedPos = -1;
            onPreviewPause(false, false); // Reset when completed
            if (mIsPhotoring || mIsEasyShare) {
                /* Move the seekbar back to the left thumb position */
                mLeftText.setText(getTimeInText(getTimeFromPos(mLeftThumbPos)));
                mTrimBarMgr.setSeekBarPosition(mLeftThumbPos);
                mTrimBarMgr.showSeekbar(true);
            }
        }

        @Override
        public void onStopped() {
            mTrimBarMgr.showSeekbar(false);
            if(mIsEasyShare) {
                mTrimBarMgr.showSeekbar(true);
            }
        }

        @Override
        public void onAudioFocusLost() {
            mTrimBarMgr.showSeekbar(false);
            onPreviewPause(false, true);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        // The play button toggles: pause when playing, play otherwise.
        @Override
        public void onClick(View v) {
            if (mPreview.isPlaying()) {
                onPreviewPause(false, false);
            } else {
                onPreviewPause(true, false);
            }
        }
    };

    // Loads the timeline thumbnails one frame at a time
    Runnable mThumbnailLoader = new Runnable() {
        // Loads one thumbnail per run and posts itself again, so each step on the UI thread stays
        // short. It polls every 50 ms until the thumbnail view is ready, restarts from 0 when the
        // bitmap list is empty, opens a fresh retriever at position 0 and releases it after the
        // last thumbnail.
        private int mPos = 0;
        private MediaMetadataRetriever mRetriever = null;

        @Override
        public void run() {
            if (!mTrimBarMgr.isThumbViewReady()) {
                mPos = 0;
                mPreviewTimeline.postDelayed(this, 50);
            } else {
                if (mPreviewTimeline.isBitmapListEmpty()) {
                    mPos = 0;
                }
                if (mPos == 0) {
                    Utils.releaseRetriever(mRetriever);
                    mRetriever = Utils.getRetrieverForSource(mVideoPath);
                }
                int count = mTrimBarMgr.getThumbnailCount();
                // Frames are taken in the middle of each gap: 10000 ms and 6 thumbnails give a gap
                // of 2000, with frames at 1000, 3000, 5000 ms and so on.
                int gap = mTotalDuration / (count - 1);
                if (mPos < count) {
                    Bitmap bmp = Utils.getVideoFrame(mRetriever, mPos * gap + gap / 2);
                    if (bmp != null) {
                        mTrimBarMgr.setThumbAt(mPos, bmp);
                    }
                    mPos++;
                    mPreviewTimeline.post(this);
                } else {
                    Utils.releaseRetriever(mRetriever);
                }
            }
        }
    };

    private void prepareVideo() {
        // Sets the data source only while not playing. While mIsInitState is true the preview
        // stays hidden until onResume's delayed runnable shows it.
        if (null != mPreview && !mPreview.isPlaying()) {
            mPreview.setDataUri(mVideoUri);
        /* The preview stays hidden while in the initial state */
            if(mIsInitState) {
                mPreview.setVisibility(View.GONE);
            } else {
                mPreview.setVisibility(View.VISIBLE);
            }
        }

    }

    private String getVEEditFilePath(Uri mediaUri) {
        String lEditPath = null;
        if (mediaUri == null || mediaUri.toString().length() <= 0) {
            return null;
        }
        String lFileName = mediaUri.toString();
        if (lFileName.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                .toString())
                || lFileName.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI
                .toString())) {
			/*
			 * Query the media provider for the file path of the media URI.
			 */
            Cursor lCursor = Utils.getVideoFileInfoByUri(mediaUri, this);

            if (lCursor != null && lCursor.getCount() > 0) {
                lCursor.moveToFirst();
                lEditPath = lCursor.getString(lCursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                int colIndex = lCursor.getColumnIndex("recording_mode");
                if (colIndex >= 0) {
                    if (lCursor.getInt(colIndex) == 0) {

                        isSFVideo = false;
                    } else {
                        isSFVideo = true;
                    }
                }
            }
            if (lCursor != null) {
                lCursor.close();
            }
        } else if (lFileName.startsWith("file://")) {
            lEditPath = mediaUri.getPath();
        } else {
            lEditPath = lFileName;
        }
        return lEditPath;
    }

    private Boolean checkFilepath(String path) {
        // True only for an existing path that is not a directory.
        boolean ret = false;
        if (null != path) {
            File f = new File(path);
            if (f.exists() && !f.isDirectory()) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reinitializes for the new intent; setIntent comes first because initActivity reads
        // getIntent(). The resize element is rebuilt, the preview prepared again and the
        // thumbnails reloaded, and a null intent finishes the activity.
        super.onNewIntent(intent);
        if (null == intent) {
            finish();
        } else {
            setIntent(intent);
            initActivity(intent);
            mResizeElem = createResizeElement(mVideoPath);
            prepareVideo();
            fetchThumbnails();
            mRightThumbPositionInitial = mTimelineWidth;
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when initActivity finished early or never ran, so each call is guarded. A
        // running resize is stopped and its dialog dismissed, and the player is released last.
        mLastPlayedPos = -1;

        if (mGlobalBroadcastReceiver != null) {
            try {
                unregisterReceiver(mGlobalBroadcastReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        if (mmsReceiver != null) {
            try {
                unregisterReceiver(mmsReceiver);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        if (mLocalBroadCastReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadCastReceiver);
            } catch (IllegalArgumentException iaEx) {
                iaEx.printStackTrace();
            }
        }
        if (mHeadSetReceiver != null) {
            try {
                unregisterReceiver(mHeadSetReceiver);
            } catch (IllegalArgumentException iaEx) {
                iaEx.printStackTrace();
            }
        }

        if(mCoverManager != null){
            mCoverManager.unregisterListener(mCoverStateListener);
        }

        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (Resize.gResize.isResizeRunning()) {
            Resize.gResize.stopResize();
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }

        if (mPreview != null) {
            mPreview.release();
        }
        intentBroadcast = null;
        super.onDestroy();
    }

    /**
     * @brief: To retrieve the timeline thumbnails.
     */
    private void fetchThumbnails() {
        // Starts the thumbnail loader on the timeline's queue; it reloads from 0 when the bitmap
        // list is empty.
        mPreviewTimeline.post(mThumbnailLoader);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the mIsOtherApp layout is rebuilt here, because the trim-bar modes request
        // landscape. The box width and translation scale with the new timeline width, so the same
        // time span stays selected: going from 1000 to 1800 px turns a 250 px box at 375 into 450
        // px at 675. The manager is recreated and the thumbnails reloaded.
        super.onConfigurationChanged(newConfig);
        if(RuntimePermissionUtils.hasStoragePermissions(this)) {
            if (!mIsPhotoring && !mIsEasyShare && mPreview != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPreview
                        .getLayoutParams();
                params.leftMargin = getResources().getDimensionPixelSize(
                        R.dimen.project_preview_margin_left_right);
                params.rightMargin = getResources().getDimensionPixelSize(
                        R.dimen.project_preview_margin_left_right);
                mPreview.setLayoutParams(params);
                mPreview.onOrientationChanged();

                int prevWidth = mTimelineWidth;
                mTimelineWidth = getResources().getDisplayMetrics().widthPixels
                        - (getResources().getDimensionPixelSize(R.dimen.trim_bar_margin_left) + getResources()
                        .getDimensionPixelSize(R.dimen.trim_bar_margin_right));

                if (mPreviewTimeline != null) {

                    RelativeLayout.LayoutParams timelineParams = (RelativeLayout.LayoutParams) mPreviewTimeline
                            .getLayoutParams();
                    timelineParams.height = getResources().getDimensionPixelSize(
                            R.dimen.trim_bar_height);
                    timelineParams.width = getResources().getDisplayMetrics().widthPixels;
                    timelineParams.leftMargin = getResources().getDimensionPixelSize(
                            R.dimen.trim_bar_margin_left);
                    timelineParams.rightMargin = getResources().getDimensionPixelSize(
                            R.dimen.trim_bar_margin_right);
                    timelineParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.trim_bar_margin_bottom);
                    mPreviewTimeline.setLayoutParams(timelineParams);

                    RelativeLayout.LayoutParams yellowBoxParams = (RelativeLayout.LayoutParams) mYellowBox
                            .getLayoutParams();
                    mSelectBarWidth = yellowBoxParams.width * mTimelineWidth / prevWidth;
                    yellowBoxParams.width = (int) mSelectBarWidth;
                    yellowBoxParams.height = getResources().getDimensionPixelSize(
                            R.dimen.yellow_box_height);
                    yellowBoxParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.yellow_box_margin_bottom);
                    mYellowBox.setLayoutParams(yellowBoxParams);

                    mYellowBox.setTranslationX((mYellowBox.getTranslationX())* mTimelineWidth/ prevWidth);

                    mTrimBarMgr = mPreviewTimeline.init(mSelectBarWidth, mTotalDuration, mIsPhotoring, mIsEasyShare);

                    RelativeLayout.LayoutParams dragHolderParams = (RelativeLayout.LayoutParams) mDragHolder
                            .getLayoutParams();
                    dragHolderParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.drag_handler_margin_bottom);
                    mDragHolder.setLayoutParams(dragHolderParams);

                    mDragHolder.setX(mYellowBox.getX()
                            + (mYellowBox.getWidth() - mDragHolder.getWidth()) / 2);


                    RelativeLayout.LayoutParams leftTextParams = (RelativeLayout.LayoutParams) mLeftText
                            .getLayoutParams();
                    leftTextParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.trim_text_margin_bottom);
                    leftTextParams.leftMargin = getResources().getDimensionPixelSize(
                            R.dimen.leftTime_margin_right);
                    mLeftText.setLayoutParams(leftTextParams);

                    RelativeLayout.LayoutParams rightTextParams = (RelativeLayout.LayoutParams) mRightText
                            .getLayoutParams();
                    rightTextParams.bottomMargin = getResources().getDimensionPixelSize(
                            R.dimen.trim_text_margin_bottom);
                    rightTextParams.rightMargin = getResources().getDimensionPixelSize(
                            R.dimen.rightTime_margin_right);
                    mRightText.setLayoutParams(rightTextParams);
                    mPreviewTimeline.onOrientationChanged();

                    fetchThumbnails();
                }
            }
        }
    }

    private static boolean isShowButtonBackground(Context context) {
        // Reads the system setting show_button_background; a missing setting counts as 0, which
        // means off.
        return Settings.System.getInt(context.getContentResolver(), "show_button_background", 0) > 0;
    }

    /*
     * this method is use to check the preference of accessibility button background
     * if it is set then show button background
     * else button background will be null
     * */
    private void setButtonsBackground(Context context) {

        // Applies the button background drawable to both action bar items when the setting is on
        // and removes it otherwise; it needs the custom view set by onCreateOptionsMenu.
        ActionBar actionbarView = getActionBar();
        FrameLayout  doneTextlayout = (FrameLayout) actionbarView.getCustomView().findViewById(R.id.action_done_layout);
        FrameLayout  cancelTextlayout = (FrameLayout) actionbarView.getCustomView().findViewById(R.id.action_cancel_layout);

        if(!isShowButtonBackground(this)) {
            doneTextlayout.setBackground(null);
            cancelTextlayout.setBackground(null);
        } else {
            doneTextlayout.setBackground(getDrawable(R.drawable.button_background));
            cancelTextlayout.setBackground(getDrawable(R.drawable.button_background));
        }
    }

    /***
     * @brief: Click listener for the actionbar.
     * Done click and cancel will be handled here
     */
    private View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        // Done runs onDoneSelected. Cancel pauses and then either cancels at once or asks first
        // when the mIsEasyShare mode has a changed range, as the back key does.
        @Override
        public void onClick(View v) {
            if(v.getId()== R.id.action_done) {
                onDoneSelected();
            }else if(v.getId() == R.id.action_cancel) {
                onPreviewPause(false, false);
                if (!mIsEasyShare || !mIsChangedPosition) {
                    cancel();
                } else {
                    showDialog(DialogUtils.DIALOG_CANCEL_DISCARD);
                }
            }
        }
    };

    /**
     * @breif: class for resize callbacks.
     *
     */
    private class ResAdapter extends Resize.Adapter {
        /**
         * On resize failure the finish message is queued and the activity also finishes at once.
         * Cancel re-prepares the preview and shows the paused state. Completion shows the saved-to
         * toast, and after the media scan the new file's Uri is returned with read permission
         * before finishing 500 ms later.
         */
        @Override
        public void onResizeFailed() {
            handler.sendEmptyMessageAtTime(MSG_FINISH_ACTIVITY, 500);
            finish();
        }

        @Override
        public void onResizeCancelled() {
            mPreview.reset();
            prepareVideo();

            mLastPlayedPos = -1;
            onPreviewPause(false, true);
        }

        @Override
        public void onResizeCompleted() {
            handler.sendEmptyMessage(MSG_SHOW_TOAST);
        }

        @Override
        public void onMediaScanningCompleted(Uri fileUri) {
            Intent resIntent = new Intent();
            resIntent.setData(fileUri);
            resIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, resIntent);
            handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
        }

        @Override
        public AlertDialog getProgressDialog() {
            return mProgress;
        }
    }

    /**
     * @breif: class for export callbacks.
     *
     */
    private class ExpAdapter extends Export.Adapter
    {

        /**
         * Export counterpart of ResAdapter: dropped re-prepares the preview, failure finishes, and
         * completion shows the toast. The scan result becomes the RESULT_OK data, but no
         * read-permission flag is added as it is in ResAdapter.
         */
        @Override
        public void onExportDropped()
        {
            mPreview.reset();
            prepareVideo();

            mLastPlayedPos = -1;
            onPreviewPause(false, true);
        }

        @Override
        public void onExportFailed()
        {
            handler.sendEmptyMessageAtTime(MSG_FINISH_ACTIVITY, 500);
            finish();
        }

        @Override
        public void onExportStarted()
        {
            //Not needed by Trim
        }

        @Override
        public void onExportStopped()
        {
          //Not needed by Trim
        }

        @Override
        public void onExportCompleted()
        {
            handler.sendEmptyMessage(MSG_SHOW_TOAST);
        }

        @Override
        public int getExportMode()
        {
            return 1;
        }

        @Override
        public void onScanCompletedAfterExport(Uri fileUri)
        {
            Intent resIntent = new Intent();
            resIntent.setData(fileUri);
            setResult(RESULT_OK, resIntent);
            handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 500);
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == PERMISSION_REQ_ID_STORAGE) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    onStoragePermissionDenied();
                    removePermissionFromWaitingList(permissions[i]);
                    return;
                }
            }

            onStoragePermissionApproved();
            return;
        }
    }

    protected boolean checkForStoragePermission_old() {
        // Requests both storage permissions when either is missing and neither is already pending,
        // and returns whether both were granted; unlike checkForStoragePermission it never shows
        // the settings dialog.
        boolean hasPermission = true;
        String[] storagePerms = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!RuntimePermissionUtils.hasPermissions(this, storagePerms)) {
            hasPermission = false;
            if (!mWaitingForPermissions.contains(storagePerms[0]) && !mWaitingForPermissions.contains(storagePerms[1])) {
                requestPermissions(storagePerms, PERMISSION_REQ_ID_STORAGE);
                addPermissionToWaitingList(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                addPermissionToWaitingList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        return hasPermission;
    }

    protected boolean checkForStoragePermission() {
        // Returns true only when both storage permissions are granted. If the read permission was
        // requested before and the platform will not show a rationale, which it reports after the
        // user declined further prompts, a dialog offers the settings screen. The dialog uses the
        // permission group's label and icon when the package manager provides them. Otherwise,
        // unless a request is pending, both permissions are requested and marked as requested.
        boolean hasPermission = true;
        String[] storagePerms = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (!RuntimePermissionUtils.hasPermissions(this, storagePerms)) {
            hasPermission = false;
            if (RuntimePermissionUtils.isPermissionAlreadyRequested(storagePerms[0], this)
                    && !shouldShowRequestPermissionRationale(storagePerms[0])) {

                if (mPermissionDialog != null) {
					/* If for some reason the alert is already showing, dismiss it*/
                    mPermissionDialog.dismissDialog();
                }

                Resources res = getResources();
                String appName = res.getString(R.string.app_name);
                String permission = res.getString(R.string.permission_name_storage);
                String positiveButton = res.getString(R.string.settings);
                String negativeButton = res.getString(R.string.cancel);
                Drawable permissionIcon = ContextCompat
                        .getDrawable(this, R.drawable.ic_folder_black_24dp);
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    if (null != pm) {
                        PermissionInfo pi = pm.getPermissionInfo(storagePerms[0], 4096);
                        PermissionGroupInfo pgi = pm.getPermissionGroupInfo(pi.group, 4096);
                        permission = getResources().getString(pgi.labelRes);
                        if (pgi.icon != 0) {
                            permissionIcon = pgi.loadIcon(pm);
                        }
                    }
                } catch (PackageManager.NameNotFoundException nnfEx) {
                    nnfEx.printStackTrace();
                }

                mPermissionDialog = new RuntimePermissionUtils.PermissionsRequestRationaleDialog(this,
                        res.getString(R.string.tap_setting_to_get_permission, appName),
                        permissionIcon, permission, positiveButton, negativeButton,
                        mStorageRationalDlgCbk);

                mPermissionDialog.showPermissionRationaleDialog();
            } else if (!mWaitingForPermissions.contains(storagePerms[0])
                    && !mWaitingForPermissions.contains(storagePerms[1])) {
                requestPermissions(storagePerms, PERMISSION_REQ_ID_STORAGE);
                addPermissionToWaitingList(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                addPermissionToWaitingList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                RuntimePermissionUtils.setPermissionRequested(storagePerms[0]  , this);
                RuntimePermissionUtils.setPermissionRequested(storagePerms[1]  , this);
            }
        }
        return hasPermission;
    }

    /**
     * Permissions whose request is still waiting for a result; the waiting checks use it to avoid
     * a second requestPermissions call for them.
     */
    protected ArrayList<String> mWaitingForPermissions= new ArrayList<String>();
    protected void addPermissionToWaitingList(String permission) {
        if (!mWaitingForPermissions.contains(permission)) {
            mWaitingForPermissions.add(permission);
        }
    }
    protected void removePermissionFromWaitingList(String permission) {
        mWaitingForPermissions.remove(permission);
    }

    /***
     *  If permission denied finish activity
     */
    protected void onStoragePermissionDenied() {

        finish();
    }

    /***
     *  If storage permission is provided start the trim activity content
     */
    protected void onStoragePermissionApproved() {
        setcontent();
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    protected final int PERMISSION_REQ_ID_STORAGE = 1001;
    private RuntimePermissionUtils.PermissionsRequestRationaleDialog mPermissionDialog= null;
    /**
     * Set by onStop when permission is missing and by the rationale dialog's settings button;
     * onRestart re-checks and clears it.
     */
    private boolean mNeedToCheckForStoragePermissionOnRestart = false;
    private RuntimePermissionUtils.PermissionsRequestRationaleDialog.PermissionsRequestRationaleDialogCallback
            mStorageRationalDlgCbk = new RuntimePermissionUtils.
            PermissionsRequestRationaleDialog.PermissionsRequestRationaleDialogCallback() {
        @Override
        public void onPositiveButtonClicked() {
            // The settings button only flags the permission check for onRestart; the activity
            // stays open.
            mNeedToCheckForStoragePermissionOnRestart = true;
        }
        @Override
        public void onNegativeButtonClicked() {
            // Declining the settings dialog finishes the activity, as a denied request does.
            TrimActivity.this.onStoragePermissionDenied();
        }
   };

   /*
    * Calculates the output end time offset from the selected start and end
    * positions of the slider.
    * */
   private float newEndTime(int start ,int end) {
       // Multiplies the selected span in ms by 0.033 and rounds. Example: bars spanning 300000 ms
       // give 9900; callers add it to the start time for the end label and the resize end of long
       // mIsPhotoring videos.
       return Math.round((getTimeFromPos(end) - getTimeFromPos(start))*0.033F);
   }
}
