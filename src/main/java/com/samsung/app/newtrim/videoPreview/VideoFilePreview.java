/*
 * Hosts a video surface view in a RelativeLayout and plays a single media source on it through a
 * MediaPlayer. Callers load a source with setDataUri, which prepares synchronously, and then drive
 * it with play, pause, resume, stop and seekTo. play starts only when the phone is idle and audio
 * focus is granted. Playback, stop, completion, error and permanent focus-loss events go to an
 * optional Adapter. When the player reports a video size, the view's layout params are resized
 * after a short delay so the video fits the device dimensions without distortion.
 */
package com.samsung.app.newtrim.videoPreview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.app.newtrim.R;

public class VideoFilePreview extends RelativeLayout
        implements SurfaceHolder.Callback,
                MediaPlayer.OnCompletionListener,
                MediaPlayer.OnErrorListener,
                MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Created in init. It is replaced by createMediaPlayer, which surfaceCreated calls when this
     * field is null.
     */
    private MediaPlayer mPlayer;
    /**
     * The video view's surface holder. play passes it to setDisplay so decoded frames are drawn
     * into that view.
     */
    private SurfaceHolder mHolder;
    private ScaleableVideoView mVideoView;
    private Context mContext;
    private Adapter mAdapter;

    /**
     * Holds the last size reported by onVideoSizeChanged. Both dimensions stay zero until then,
     * and onOrientationChanged relies on that to skip resizing.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private AudioManager mAudioManager;

    /**
     * Passed with each focus request in play and to every abandonAudioFocus call. Only a permanent
     * AUDIOFOCUS_LOSS is forwarded to the adapter; transient losses and ducking are ignored here.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mAdapter != null) {
                    mAdapter.onAudioFocusLost();
                }
            }
        }
    };

    /**
     * Callback base with empty bodies, so a subclass overrides only the events it cares about. It
     * is installed through setAdapter, and every call site checks for a null adapter first.
     */
    public abstract static class Adapter {
        public void onPlayed() {
        }

        public void onCompleted() {
        }

        public void onStopped() {
        }

        public void onAudioFocusLost() {
        }

        public void onError() {
        }
    }

    /**
     * All three constructors store the context and run init, so the layout, surface callback and
     * player exist as soon as the view is built.
     */
    public VideoFilePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();

    }

    public VideoFilePreview(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VideoFilePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();

    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why findViewById on this view finds the video view.
        LayoutInflater.from(getContext()).inflate(R.layout.videofile_preview, this);
        mVideoView = (ScaleableVideoView) findViewById(R.id.videoView);
        mHolder = mVideoView.getHolder();
        mHolder.addCallback(this);

        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });

        // Used for focus requests in play and focus abandons in pause, stop and release.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Builds a new player with the same completion, error and size listeners as init. It does not
     * set a seek-complete listener or a prepared listener, so a prepared listener must be set
     * again through setOnPreparedListener.
     */
    public void createMediaPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Returns the player to the idle state, which is the state setDataUri needs before another
     * source can be loaded into the same player.
     */
    public void reset() {
        if (mPlayer != null) {
            mPlayer.reset();
        }

    }

    public void setSurfaceBlack() {
        mVideoView.setBackgroundColor(Color.BLACK);
    }

    public void setSurfaceTransparent() {
        mVideoView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * After MediaPlayer.release the object cannot be used for playback again; a new one has to
     * come from createMediaPlayer.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mAudioManager.abandonAudioFocus(mAudioChangeListener);
    }

    /**
     * Prepares synchronously on the calling thread. An exception from setDataSource or prepare is
     * reported to the Adapter as onError.
     */
    public void setDataUri(Uri uri) {
        try {

            // With a null player nothing is loaded and no error is reported.
            if (mPlayer != null) {
                mPlayer.setDataSource(mContext, uri);
                mPlayer.prepare();
            }

        } catch (Exception ex) {
            if (mAdapter != null) {
                mAdapter.onError();
            }
        }
    }

    /**
     * Returns true only when the call state is idle, focus is granted and no
     * IllegalArgumentException occurs. With a null player it still reports onPlayed and returns
     * true.
     */
    public boolean play(long pos, boolean isSeekReqd) {
        boolean ret = true;
        TelephonyManager tm =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // While a call is ringing or active, playback is refused with a toast and a false result.
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

            try {
                // Requests lasting focus on the music stream. If the request is denied, the method
                // returns false without touching the player.
                int audioFocusCallResult = mAudioManager.requestAudioFocus(mAudioChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (audioFocusCallResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                    if (mPlayer != null) {
                        // The display is attached again on each play, so the player follows
                        // whichever surface the holder currently has.
                        mPlayer.setDisplay(mHolder);
                        if (isSeekReqd) {
                            // The long position is narrowed to int milliseconds, so it has to fit
                            // in int range.
                            mPlayer.seekTo((int) pos);
                        }
                        mPlayer.start();
                    }
                    if (mAdapter != null) {
                        mAdapter.onPlayed();
                    }

                } else {
                    ret = false;
                }
            }

            catch (IllegalArgumentException e) {
                e.printStackTrace();
                // For an unsupported source, a toast is shown and the context is cast to Activity
                // and finished, so this view must be created with an Activity context.
                Toast.makeText(getContext(),
                        getResources().getString(R.string.video_not_supported), Toast.LENGTH_SHORT)
                        .show();
                ((Activity) getContext()).finish();
                ret = false;
            }

        } else {

            Toast toast = Toast.makeText(mContext , R.string.toast_unable_play, Toast.LENGTH_SHORT);
            toast.show();
            ret = false;
        }
        return ret;

    }

    /**
     * The player is paused only if it is playing. Focus is abandoned and onStopped is reported
     * either way.
     */
    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mAudioManager.abandonAudioFocus(mAudioChangeListener);
        if (mAdapter != null) {
            mAdapter.onStopped();
        }
    }


    /**
     * Unlike play, this neither checks the call state nor requests audio focus. It seeks, starts
     * and reports onPlayed.
     */
    public void resume(long pos) {
        if (mPlayer != null) {
            mPlayer.seekTo((int) pos);
            mPlayer.start();
        }
        if (mAdapter != null) {
            mAdapter.onPlayed();
        }
    }

    /**
     * Once stopped, a MediaPlayer must be prepared again before start works. Calling play right
     * after stop will not resume.
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mAudioManager.abandonAudioFocus(mAudioChangeListener);
        if (mAdapter != null) {
            mAdapter.onStopped();
        }
    }

    public void seekTo(long pos) {

        // Any exception from seekTo, such as one caused by an invalid player state, is swallowed,
        // so a failed seek is silent.
        try {
            if (mPlayer != null) {
                mPlayer.seekTo((int) pos);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Fits the view inside the device width, and inside the device height minus the action bar
     * height, keeping the video's aspect ratio. Example: a 1920x1080 video with a device width of
     * 720 gives 720 by 720*1080/1920 = 405. Integer division truncates the result.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        if (mp != null && videoWidth > 0 && videoHeight > 0) {
            int deviceWidth =
                    mContext.getResources().getDimensionPixelSize(R.dimen.common_device_width);
            // to calculate action bar height.
            int actionBarHeight;
            TypedValue tv = new TypedValue();

            // Resolves the theme's actionBarSize attribute to a dimension resource id, which is
            // then read as pixels.
            mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

            actionBarHeight =
                    getResources().getDimensionPixelSize(
                            tv.resourceId);

            int deviceHeight =
                    mContext.getResources().getDimensionPixelSize(
                            R.dimen.common_device_height) - actionBarHeight;

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mVideoView
                            .getLayoutParams();

            // A wide video fills the width, a tall video fills the available height, and a square
            // video uses the smaller of the two device sides.
            if (videoWidth > videoHeight) {

                params.width = deviceWidth;
                params.height = (deviceWidth * videoHeight) / videoWidth;

            } else if (videoWidth < videoHeight) {

                params.width = (deviceHeight * videoWidth) / videoHeight;
                params.height = deviceHeight;
            } else {
                // Example: a square video with a width of 720 and an available height of 1112
                // takes the else branch and becomes 720x720.
                if (deviceWidth > deviceHeight) {
                    params.width = deviceHeight;
                    params.height = deviceHeight;
                } else {
                    params.width = deviceWidth;
                    params.height = deviceWidth;
                }

            }

            mVideoView.setLayoutParams(params);

        }
    }

    public void setAdapter(Adapter adap) {
        mAdapter = adap;

    }


    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * Only the current player gets this listener. A player created later by createMediaPlayer does
     * not inherit it.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {

        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(listener);
        }
    }


    /**
     * Points the player at the new surface, first creating a player if the field is null.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.addCallback(this);
        holder.setSizeFromLayout();
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        } else {
            createMediaPlayer();
            mPlayer.setDisplay(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.addCallback(this);
        holder.setSizeFromLayout();
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }

    }

    /**
     * Returning true tells MediaPlayer the error was handled, so onCompletion is not called. With
     * no adapter, false is returned and MediaPlayer then calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean ret = false;
        if (mAdapter != null) {
            mAdapter.onError();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mAdapter != null) {
            mAdapter.onCompleted();
        }
    }

    /**
     * Reapplies the fit for the current orientation using the last reported video size. Nothing
     * happens until a size has arrived.
     */
    public void onOrientationChanged() {

        if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
            setFitToFillAspectRatio(mPlayer, mVideoWidth, mVideoHeight);
        }
    }


    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        // The resize is posted to run 100 ms later on this view's UI thread. The size fields are
        // written inside the runnable, so onOrientationChanged sees the new size only after that
        // delay.
        postDelayed(new Runnable() {


            @Override
            public void run() {
                mVideoWidth = width;
                mVideoHeight = height;
                setFitToFillAspectRatio(mp, width, height);

            }
        }, 100);


    }


}
