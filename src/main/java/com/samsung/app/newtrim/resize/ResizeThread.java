/*
 * Runs one resize on its own thread. The constructor copies the job, output name and rewrite flag
 * from the shared Resize instance. run then configures the encoder, encodes, and reports
 * completion or failure as messages to that instance's Handler.
 */
package com.samsung.app.newtrim.resize;

import android.content.Context;
import android.os.PowerManager;

import com.samsung.android.transcode.core.Encode;
import com.samsung.android.transcode.core.EncodeVideo;
import com.samsung.app.newtrim.trimactivity.TrimActivity;
import com.samsung.app.share.via.external.Element;

public class ResizeThread extends Thread {
	
	private EncodeVideo encodeVideo = null;
	private PowerManager.WakeLock wakelock;
	private Element mResizeObj;
	private String fileName;
	private boolean isRewrite;

	public ResizeThread() {
		encodeVideo = new EncodeVideo();
		mResizeObj = Resize.gResize.getResizeObject();
		fileName = Resize.gResize.getFileName();
		isRewrite = Resize.gResize.getIsRewriteMode();
	}
	
	public void run() {
		try {	
			PowerManager pm = (PowerManager)TrimActivity.getInstance().getSystemService(Context.POWER_SERVICE);
			// A screen-bright wake lock is held for the encode and released in finally, whether
			// encoding succeeds or throws.
			wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VE Export Thread");
			wakelock.acquire();
			
			encodeVideo.initialize(mResizeObj.getResizeOutputFilename(), mResizeObj.getResizeWidth(), mResizeObj.getResizeHeight(), mResizeObj.getResizeInputFilename(), isRewrite);
			encodeVideo.setEncodingCodecs(mResizeObj.getResizeVideoCodec(),mResizeObj.getResizeAudioCodec());
			encodeVideo.setTrimTime(mResizeObj.getResizeStartTime(), mResizeObj.getResizeEndTime());
			// The size cap applies only to the full encode, not to the rewrite path.
			if(!isRewrite)
				encodeVideo.setMaxOutputSize(mResizeObj.getResizemaxSize());
			
			encodeVideo.setProgressUpdateListener(new Encode.EncodeEventListener() {

				@Override
				public void onStarted() {
				}

				@Override
				public void onCompleted() {
					Resize.gResize.getHandler().sendEmptyMessageDelayed(Resize.MSG_RESIZE_COMPLETED, 10);				
				}
				
			});

			if(isRewrite){
				encodeVideo.transRewrite();
			}else{
				encodeVideo.encode();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Resize.gResize.getHandler().sendEmptyMessageDelayed(Resize.MSG_RESIZE_FAILED, 10);
		}finally {
			if (wakelock != null && wakelock.isHeld()) 
				wakelock.release();
		}
	}
	
	// Stops the running encode
	public void stopResize() {
		encodeVideo.stop();
	}
	
	public void releaseWakelock() {
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
			wakelock = null;
		}
	}
	
	/**
	 * Returns the text after the last slash, so "/x/out.mp4" gives "out.mp4"; with no slash, the
	 * whole name is returned.
	 */
	public String getFileName() {
		return fileName.substring(fileName.lastIndexOf("/") + 1);
	}
	
}
