/*
 * Drives one video resize at a time from an activity: it checks storage, binds the resize service
 * and asks it to start, then tracks and ends the job through messages on its own Handler.
 * startResizeService stores the job, activity and adapter, then binds. When the connection
 * arrives, the remote worker starts and reads the job back from the shared gResize instance, so
 * those fields must be set before binding. Progress is estimated by polling the output file's
 * size, and started, update, completed, failed and cancelled messages drive the dialog, state,
 * file clean-up and Adapter callbacks.
 */
package com.samsung.app.newtrim.resize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.app.newtrim.R;
import com.samsung.app.newtrim.trimactivity.TrimActivity;
import com.samsung.app.share.via.external.Element;
import com.sec.android.app.newtrim.DialogUtils;
import com.sec.android.app.newtrim.Utils;

import java.io.File;
import java.io.IOException;

public class Resize implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * The single shared instance: the worker thread reads the job, file name and rewrite flag from
	 * it and posts its results to its Handler.
	 */
	public static Resize gResize = new Resize();

	public static final int ACTIVITY_PROJECT_LIST = 0;

	public static final int ACTIVITY_PROJECT_EDIT = 1;

	private final ResizeServiceConnection mConnection = new ResizeServiceConnection();

	private final ThreadHandler mHandler = new ThreadHandler();

	private Adapter mAdapter = null;
	private Element mResObj = null;
	private Activity mActivity = null;
	private String mFileName = null;
	private IResizeService mService = null;

	private AlertDialog mProgDlg = null;
	private ProgressBar mProgView = null;
	private TextView mProgText = null;

	private int mResizeState = STATE_RESIZE_STOPPED;

	private int lastProgress = -1;
	public static boolean bResizeComplete = false;

	/**
	 * Returns false, changing nothing, when a job is already running. After reset, it also returns
	 * false, with a low-storage toast, when the storage check reports a shortage for the job's
	 * maximum size. Otherwise it binds the service and returns true, and the job itself starts
	 * later, once the connection arrives.
	 */
	public boolean startResizeService(Activity actvt, Element resObj, Adapter adp, boolean isRewriteMode) throws IOException {

		boolean res = false;

		if (!isResizeRunning()) {
			reset();

			mActivity = actvt;
			mResObj = resObj;

			if (Utils.checkStorage(mResObj.getResizemaxSize())){
				Toast.makeText(mActivity, R.string.storage_low, Toast.LENGTH_LONG).show();
			}else{
				mAdapter = adp;
				mIsRewrite = isRewriteMode;
				// The dialog built here is dismissed when the started message is handled.
				mUpdateCheckProgressDialog = new ProgressDialog(mActivity);
				initService(resObj.getResizeOutputFilename());
				res = true;
			}
		}

		return res;
	}

	public void stopResize() {
		try {
			mService.stopResize();
			setResizeState(STATE_RESIZE_STOPPED);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setResizeState(int state) {
		mResizeState = state;
	}

	public String getFileName() {
		return mFileName;
	}

	public boolean getIsRewriteMode() {
		return mIsRewrite;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * A RemoteException leaves the result true, so a failed query counts as running and blocks a
	 * new start.
	 */
	public boolean isResizeRunning() {

		boolean running = true;
		try {
			if (mService == null || !mService.isEThreadAlive()) {
				running = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return running;
	}

	/**
	 * Falls back to stopped before reporting when the service is gone or its worker thread has
	 * ended, so a job that ended without a message does not stay marked started.
	 */
	private int getResizeState() {
		try {
			if (mService == null || !mService.isEThreadAlive()) {
				setResizeState(STATE_RESIZE_STOPPED);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return mResizeState;
	}

	private void initService(String name) throws IOException {

		// In photoring mode, unless the input is the temporary photoring file, an existing output
		// file is deleted first; a failed delete aborts with IOException before binding.
		if(TrimActivity.getInstance().mIsPhotoring) {
			if(!mResObj.getResizeInputFilename().equals(TrimActivity.mOutputPath + "photoring_temp.mp4")){
				File file = new File(name);
				if(file.exists()){
					boolean del = file.delete();
					if (!del) {
						throw new IOException();
					}
				}
			}
		}

		mFileName = name;
		// Progress is measured on this file, so it must name the same path the encoder writes.
		expFile = new File(name);

		final Intent intent = new Intent();

		intent.setClassName("com.samsung.app.newtrim", "com.samsung.app.newtrim.resize.ResizeService");
		mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// The flag keeps releaseService from unbinding twice or unbinding a connection that was
		// never bound; each end message calls it.
		isRegistered = true;

	}

	private boolean isRegistered = false;

	public void releaseService() {
		if (mConnection != null) {
			if(isRegistered) {
				mActivity.unbindService(mConnection);
				isRegistered = false;
			}
		}
	}

	/**
	 * Clears the previous job's fields and makes sure the output directory exists, throwing
	 * IOException if it cannot be created.
	 */
	private void reset() throws IOException {
		mResObj = null;
		mAdapter = null;
		mFileName = null;
		mService = null;
		mActivity = null;

		String filepath = TrimActivity.mOutputPath;
		File veDir = new File(filepath);
		if (!veDir.exists()||!veDir.isDirectory()) {
			boolean dir = veDir.mkdirs();
			if (!dir) {
				throw new IOException();
			}
		}
	}

	private ProgressDialog mUpdateCheckProgressDialog;
	private boolean mIsRewrite;

	class ResizeServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			try {
				mService = IResizeService.Stub.asInterface(boundService);
				if (mService != null) {
					// startResize makes the service create a worker that copies its job from
					// gResize, so the fields set in startResizeService must already be in place.
					// The started message is delayed 10 ms, and a null interface or a remote
					// failure posts the failed message instead.
					mService.startResize();
					setResizeState(STATE_RESIZE_STARTED);
					mHandler.sendEmptyMessageDelayed(MSG_RESIZE_STARTED, 10);
					mAdapter.onResizeStarted();
					mActivity.showDialog(DialogUtils.DIALOG_RESIZE_PROGRESS);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_RESIZE_FAILED, 10);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessageDelayed(MSG_RESIZE_FAILED, 10);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	}

	public void onResizeProgressCreated(ProgressBar prog, TextView progText) {
		mProgView = prog;
		mProgText = progText;
	}

	/**
	 * Ignored once the completed message has set bResizeComplete, so a late cancel cannot delete
	 * the finished file.
	 */
	public void onResizeProgressCancelled() {
		if(!bResizeComplete){
			stopResize();
			mHandler.sendEmptyMessage(MSG_RESIZE_CANCELLED);
			mActivity.removeDialog(DialogUtils.DIALOG_RESIZE_PROGRESS);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Any kind of focus loss stops a job, but only while it is still marked started.
			if (getResizeState() == STATE_RESIZE_STARTED) {
				stopResize();
			}
			break;

		default:
			break;
		}

	}

	private File expFile;

	/**
	 * Returns output size as a percentage of the job's estimated size. In rewrite mode, bytes are
	 * compared directly: 5,000,000 of 10,000,000 gives 50. Otherwise the length is first divided
	 * by 1024: 5,120,000 bytes gives 5000, and 5000 times 100 over 10,000 is 50. A missing output
	 * reads as 0.
	 */
	public int getResizeProgress() {

		int progress;

		if(expFile == null){
			expFile = new File(mFileName);
		}

		if (expFile==null || !(expFile.exists())||!(expFile.isFile())) {
			progress = 0;
		} else {
			long estimatedFileSize = mResObj.getOutputFileSize();
			// A zero estimate would divide by zero, so Integer.MAX_VALUE is used instead and
			// progress stays near 0.
			if (estimatedFileSize == 0) {
				estimatedFileSize = Integer.MAX_VALUE;
			}
			if(mIsRewrite)
				progress = (int) (expFile.length() * 100 / estimatedFileSize);
			else
				progress = (int) ((expFile.length() / 1024) * 100 / estimatedFileSize);

		}

		return progress;
	}

	/**
	 * Points progress at the given file and starts the update loop.
	 */
	public void initResizeProgress(String filename) {
		expFile = new File(filename);
		mHandler.sendEmptyMessage(Resize.MSG_RESIZE_UPDATE);
	}

	class ThreadHandler extends Handler {

		/**
		 * Last value read from getResizeProgress; it is reset to 0 at every start and end.
		 */
		int mProgress = 0;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The partial output file is deleted before the adapter is told.
			case MSG_RESIZE_FAILED:
			{ /* Transcode failed */
				releaseService();
				bResizeComplete = false;
				mActivity.removeDialog(DialogUtils.DIALOG_RESIZE_PROGRESS);
				DialogUtils.showToast(mActivity, R.string.toast_cancel_trim, -1, 0, 0);
				// Clearing queued updates stops the polling loop from touching the dialog after
				// the job ends.
				removeMessages(MSG_RESIZE_UPDATE);
				setResizeState(STATE_RESIZE_STOPPED);
				mProgress = 0;
				lastProgress = -1;
				try {
					if (expFile!=null && expFile.exists()) {
						boolean del = expFile.delete();
						if (!del) {
							throw new IOException();
						}					
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				mAdapter.onResizeFailed();
				break;
			}
			case MSG_RESIZE_COMPLETED:
			{/* Transcode Complete */
				releaseService();
				bResizeComplete = true;
				mProgress = 100;
				// The bar is forced to 100 here because the update loop stops once progress passes
				// 98.
				mProgView.setProgress(mProgress);
				mProgText.setText(String.format("%d", mProgress) + "%");

				mAdapter.onResizeCompleted();

				removeMessages(MSG_RESIZE_UPDATE);
				setResizeState(STATE_RESIZE_STOPPED);
				mProgress = 0;
				lastProgress = -1;

				// Scanning runs after the adapter hears of completion, and its result arrives
				// later through onMediaScanningCompleted.
				runMediaScanner();
				break;
			}
			case MSG_RESIZE_STARTED:
			{ /* Transcode Started */
				bResizeComplete = false;
				if (mUpdateCheckProgressDialog != null) {
					mUpdateCheckProgressDialog.dismiss();
				}
				// If the adapter returns null, the update loop stops after its first reading.
				mProgDlg = mAdapter.getProgressDialog();
				initResizeProgress(mFileName);
				mProgress = 0;
				lastProgress = -1;
				break;
			}
			case MSG_RESIZE_UPDATE:
			{
				// Removing pending updates first keeps only one update queued at a time. The
				// message re-posts itself while a dialog exists, progress is at most 98 and the
				// job is not stopped. The bar only moves forward, so a smaller reading, such as 40
				// after 42, is not shown.
				removeMessages(MSG_RESIZE_UPDATE);
				mProgress = getResizeProgress();
				if (mProgDlg != null && mProgress <=98 && getResizeState() != STATE_RESIZE_STOPPED) {
					sendEmptyMessage(MSG_RESIZE_UPDATE);
					if (lastProgress < mProgress) {
						mProgView.setProgress(mProgress);
						mProgText.setText(String.format("%d", mProgress) + "%");
						lastProgress = mProgress;
					}
				}
				break;
			}

			case MSG_RESIZE_CANCELLED:
				releaseService();
				mActivity.removeDialog(DialogUtils.DIALOG_RESIZE_PROGRESS);
				DialogUtils.showToast(mActivity, R.string.toast_cancel_trim, -1, 0, 0);
				removeMessages(MSG_RESIZE_UPDATE);
				setResizeState(STATE_RESIZE_STOPPED);
				mProgress = 0;
				lastProgress = -1;
				try {
					if (expFile!=null && expFile.exists()) {
						boolean del = expFile.delete();
						if (!del) {
							throw new IOException();
						}					
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				mAdapter.onResizeCancelled();
				break;

			default:
				break;
			}
			
		}
	}

	/**
	 * In photoring mode, when the temporary photoring file was the input, that input is deleted,
	 * the output is renamed onto its path, and that path is scanned. If either step fails, the
	 * error is printed and the output path is scanned instead.
	 */
	private void runMediaScanner() {
		final String[] exPath = {getFileName()};
		try {
			if(TrimActivity.getInstance().mIsPhotoring) {
				if(mResObj.getResizeInputFilename().equals(TrimActivity.mOutputPath + "photoring_temp.mp4")){
					boolean del = new File(mResObj.getResizeInputFilename()).delete();
					if (!del) {
						throw new IOException();
					}

					File file = new File(mResObj.getResizeOutputFilename());
					if(!file.renameTo(new File(mResObj.getResizeInputFilename()))){
						throw new IOException();
					}
					exPath[0] = mResObj.getResizeInputFilename();
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	   MediaScannerConnection.scanFile(mActivity, exPath, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						mAdapter.onMediaScanningCompleted(uri);
					}
				});
	}

	public Element getResizeObject() {
		return mResObj;
	}

	/**
	 * Callbacks to the screen that started the job. Every one has an empty default except
	 * getProgressDialog, whose result gates the progress loop.
	 */
	public static abstract class Adapter {

		public abstract AlertDialog getProgressDialog();

		public void onResizeStarted() {
		}

		public void onResizeCompleted() {
		}

		public void onResizeFailed() {
		}

		public void onMediaScanningCompleted(Uri fileUri) {
		}

		public void onResizeCancelled() {
		}

	}

	// TRANSCODE STATE VARIABLES
	public static final int MSG_RESIZE_FAILED = 0;
	/**
	 * Message and state codes share one numbering without overlap.
	 */
	public static final int MSG_RESIZE_COMPLETED = 1;
	public static final int MSG_RESIZE_STARTED = 2;
	public static final int MSG_RESIZE_UPDATE = 3;
	public static final int STATE_RESIZE_STOPPED = 4;
	public static final int STATE_RESIZE_STARTED = 5;
	public static final int MSG_RESIZE_CANCELLED = 6;

}
