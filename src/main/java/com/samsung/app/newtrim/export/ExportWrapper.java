/*
 * Starts a background video export through the shared VPTrimApp.gExport engine and relays its
 * callbacks to an Export.Adapter supplied by the caller. startExport checks its arguments, whether
 * an export is already running and the free storage. It then resets state, creates the output
 * folders, installs the private ExpAdapter as the engine's adapter and starts the engine with a
 * name derived from the first clip's file name. ExpAdapter shows, updates and dismisses the
 * progress dialog, forwards each event to mAdapter when one is set, and restores Utils.EXPORT_PATH
 * to DEFAULT_EXPORT_PATH when an export ends. The dialog keeps its views in static fields so that
 * progress updates can reach whichever instance is showing.
 */
package com.samsung.app.newtrim.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.app.newtrim.R;
import com.samsung.app.share.via.external.TranscodeElement;
import com.sec.android.app.newtrim.DialogUtils;
import com.sec.android.app.newtrim.Utils;
import com.sec.android.app.newtrim.VPTrimApp;

import java.io.File;

public class ExportWrapper {

	/**
	 * Set only by startExport and cleared by reset; ExpAdapter uses it to dismiss dialogs and to
	 * build the completion toast.
	 */
	private Activity mActivity = null;

	/**
	 * Export Adapter
	 */
	public Export.Adapter mAdapter = null;

	/**
	 * Export Launch mode
	 */
	public enum ExportLaunchMode {
		DirectExport,
		NormalExport;
	}

	/**
	 * Default Constructor
	 */
	public ExportWrapper() {
	}

	public void cancelPreviousExport(Export.Adapter adapter,
			String cancellingActivityTag) {
		// Cancels an export that was started earlier
		VPTrimApp.gExport.cancelPreviousExport(adapter, cancellingActivityTag);
	}

	/**
	 * Cancels the running export
	 */
	public void stopExport() {
		// This is the same cancel call that the dialog's Cancel button and Back key make.
		VPTrimApp.gExport.onExportProgressCancelled();
	}

	/**
	 * This method used to check whether export is in progress or not
	 */
	public boolean isExportRunning() {
		return (VPTrimApp.gExport.isExportRunning());
	}

	/**
	 * This method used to start a background export of the given transcode
	 * element
	 * 
	 * @return true - Request for export is consumed (export launched) false -
	 *         Request for export not consumed (missing arguments, an export
	 *         process is still running or storage is low)
	 */
	public boolean startExport(Activity actvt, TranscodeElement trans,
			Export.Adapter adp, ExportLaunchMode expMode) {

		boolean res = false;

		// A rejected request returns false without touching the engine or this wrapper's fields.
		if ((trans == null) || (actvt == null)) {
			return res;
		}

		// Only one export runs at a time, so a request made while one is running is not consumed.
		if (VPTrimApp.gExport.isExportRunning()) {
			return res;
		}

		// Storage is checked against the HD bitrate over the whole duration of the transcode
		// element; on failure a toast is shown and false is returned.
		if (!Utils.isExportSupported(Utils.HD_BITRATE,
				trans.getTotalDuration())) {
			VPTrimApp.showToast(R.string.storage_low,
					Toast.LENGTH_SHORT);
			return res;
		}

		// reset clears the previous caller's adapter and activity before the new ones are stored,
		// and makes sure the export and library folders exist.
		reset();

		VPTrimApp.gExport.setTranscodeElement(trans);
		VPTrimApp.gExport.setActivity(actvt);
		// The engine only ever talks to ExpAdapter, never to adp directly; ExpAdapter reads
		// mAdapter at the time of each callback.
		VPTrimApp.gExport.setAdapter(new ExpAdapter());
		VPTrimApp.gExport.setIsBackgroundExport(true);

		mAdapter = adp;
		mActivity = actvt;

		Utils.criticalLog("EXPORTLOG",
				"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< activity finishing : "
						+ mActivity.isFinishing());
		// Only start the export while the activity is still alive
		if (!mActivity.isFinishing()) {
			// getAvailableNameForExport reads the transcode element set above, so it must run
			// after setTranscodeElement.
			String name = getAvailableNameForExport();
			Utils.criticalLog("EXPORTLOG",
					"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< export path: " + name);
			// An empty name, which only comes from a missing transcode element, skips starting the
			// engine.
			if (!name.equals("")) {
				VPTrimApp.gExport.start(name, 0, 0);
			}
		}
		// true is returned once the engine is configured, even when the activity was finishing or
		// no name was found and start was not called.
		res = true;

		return res;

	}

	/**
	 * Leaves mAdapter and mActivity null and creates Utils.EXPORT_PATH plus the RW_LIB and
	 * MovieMakerLib folders on external storage when they are absent; the results of mkdirs are
	 * not checked.
	 */
	private void reset() {

		ExportWrapper.this.mAdapter = null;
		ExportWrapper.this.mActivity = null;

		String filepath = Utils.EXPORT_PATH;
		File veDir = new File(filepath);
		if (!veDir.exists() || !veDir.isDirectory()) {
			veDir.mkdirs();
		}

		File rw_LIB = new File(Environment.getExternalStorageDirectory()
				.toString() + "/RW_LIB/");
		if (!rw_LIB.exists() || !rw_LIB.isDirectory()) {
			rw_LIB.mkdirs();
		}

		File movieMakerLib = new File(Environment.getExternalStorageDirectory()
				.toString() + "/MovieMakerLib/");
		if (!movieMakerLib.exists() || !movieMakerLib.isDirectory()) {
			movieMakerLib.mkdirs();
		}

	}

	/**
	 * Derives the export name from the first element's file path, and returns an empty string when
	 * no transcode element is set.
	 */
	private String getAvailableNameForExport() {

		TranscodeElement mTrans = VPTrimApp.gExport.getTranscodeElement();
		String exportFilePath;
		if (mTrans != null) {
			String filePath = mTrans.getElement(0).getFilePath();
			exportFilePath = getNextAvailableName(filePath);
		} else {
			exportFilePath = "";
		}
		return exportFilePath;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * The bundle argument is not read; the dialog is shown for this wrapper's activity.
	 */
	public void showExportProgressDialog(Bundle exportBundleCopy) {
		ExportProgressDialogFragment.showDialog(ExportWrapper.this);
	}

	/**
	 * Returns a bare name without folder or extension, such as clip_001 for /sdcard/DCIM/clip.mp4,
	 * and raises the serial while DEFAULT_EXPORT_PATH already holds name.mp4. The file name must
	 * contain a dot, because only the part before its last dot is kept.
	 */
	public static String getNextAvailableName(String inputFileName) {

		int NUM = 1;
		boolean mMatched = false;
		String name = inputFileName.substring(inputFileName.lastIndexOf('/') + 1);
		name = name.substring(0, name.lastIndexOf('.'));

		name = name + "_" + String.format("%03d", NUM);

		// Increase the serial number until no exported file with that name exists
		while (true) {
			File videoExportFile = new File(DEFAULT_EXPORT_PATH +
					name + ".mp4");

			// Trace: if clip_001.mp4 exists, NUM becomes 2 and the name becomes clip_002; if
			// clip_002.mp4 is absent, the loop ends. At 999 the search stops and clip_999 is
			// returned even if that file exists.
			if (videoExportFile.exists() && (NUM != 999)) {
				NUM = NUM + 1;
				mMatched = true;
			}
			if (!mMatched) {
				break;
			}
			mMatched = false;
			// Everything up to the last underscore is kept, so underscores in the source name
			// survive: my_clip_001 becomes my_clip_002.
			String tmpName = name.substring(0, name.lastIndexOf('_') + 1);
			String SerialNo = String.format("%03d", NUM);
			name = tmpName + SerialNo;
		}
		return name;
	}

	/**
	 * ExpAdapter class
	 * 
	 */
	private class ExpAdapter extends Export.Adapter {
		/**
		 * default constructor
		 */
		public ExpAdapter() {
		}

		/**
		 * With no caller adapter, the native job is cleared by default.
		 */
		@Override
		public boolean clearNativeJobBeforeExport() {
			return (ExportWrapper.this.mAdapter != null ? ExportWrapper.this.mAdapter
					.clearNativeJobBeforeExport() : true);
		}

		@Override
		public void onExportStarted() {
			// Each start creates a new dialog fragment; mProgDlg is a static field that each
			// onCreateDialog replaces.
			ExportProgressDialogFragment.showDialog(ExportWrapper.this);

			if (ExportProgressDialogFragment.mProgDlg != null) {
				ExportProgressDialogFragment.mProgDlg.getButton(
						DialogInterface.BUTTON_POSITIVE).setText(
						VPTrimApp.getStringValue(R.string.pause));
			}

			if (ExportWrapper.this.mAdapter != null) {
				ExportWrapper.this.mAdapter.onExportStarted();
			}

		}

		@Override
		public void onScanCompletedAfterExport(Uri uri) {

			// Scan completion is reported to the caller as a finish without playback, carrying the
			// scanned uri.
			if (ExportWrapper.this.mAdapter != null) {
				ExportWrapper.this.mAdapter.onExportFinished(false, uri);
			}

		}

		@Override
		public void onExportFinished(boolean playSel, Uri fileUri) {

			if (ExportWrapper.this.mAdapter != null) {
				ExportWrapper.this.mAdapter.onExportFinished(playSel, fileUri);
			}

			// Finished, stopped, failed, completed and dropped exports all restore the default
			// export path.
			resetExportPath();
		}

		@Override
		public void onExportStopped() {
			// Exceptions from dismissing the dialog or from the caller's handler are printed and
			// swallowed, so resetExportPath still runs.
			try {
				DialogUtils.dismissDialog(getActivity());
				if (ExportWrapper.this.mAdapter != null) {
					ExportWrapper.this.mAdapter.onExportStopped();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetExportPath();
		}

		@Override
		public void onExportFailed() {
			// Shows the failure toast first; then, as in onExportStopped, any exception is
			// swallowed so the path reset still happens.
			try {

				VPTrimApp.showToast(R.string.toast_fail_trim,
						Toast.LENGTH_SHORT);

				DialogUtils.dismissDialog(getActivity());
				if (ExportWrapper.this.mAdapter != null) {
					ExportWrapper.this.mAdapter.onExportFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			resetExportPath();
		}

		@Override
		public void onExportCompleted() {
			// Dismissal and the caller's onExportCompleted are posted 1000 ms later through the
			// progress bar's view. When no progress view exists, neither of them runs, although
			// the path reset and the toast still happen.
			if (ExportProgressDialogFragment.mProgView != null) {
				ExportProgressDialogFragment.mProgView.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							DialogUtils.dismissDialog(getActivity());
							if (ExportWrapper.this.mAdapter != null) {
								ExportWrapper.this.mAdapter
										.onExportCompleted();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
			resetExportPath();

			// The toast text formats R.string.trim with the fixed folder /DCIM/Video Editor and
			// uses the activity stored by startExport.
			Toast.makeText(
					mActivity.getApplicationContext(),
					mActivity.getResources().getString(R.string.trim,
							"/DCIM/Video Editor"), Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onPreviousExportCancelled(String cancellingActivityTag) {
			// Dismisses the dialog and forwards the tag, but leaves Utils.EXPORT_PATH unchanged.
			DialogUtils.dismissDialog(getActivity());
			if (ExportWrapper.this.mAdapter != null) {
				ExportWrapper.this.mAdapter
						.onPreviousExportCancelled(cancellingActivityTag);
			}
		}

		@Override
		public void onExportProgressUpdate(int progress) {
			// Has no effect while the dialog fragment is not resumed; see updateProgress.
			ExportProgressDialogFragment.updateProgress(progress);
		}

		/**
		 * Restores the shared static Utils.EXPORT_PATH to DEFAULT_EXPORT_PATH so that a later
		 * export starts from the default folder.
		 */
		private void resetExportPath() {
			if (!Utils.EXPORT_PATH.equals(DEFAULT_EXPORT_PATH)) {
				Utils.EXPORT_PATH = DEFAULT_EXPORT_PATH;
			}
		}

		@Override
		public void onExportDropped() {
			if (ExportWrapper.this.mAdapter != null) {
				ExportWrapper.this.mAdapter.onExportDropped();
			}

			resetExportPath();

		}

		@Override
		public int getExportMode() {
			// With no caller adapter, the default mode 0 of Export.Adapter.
			return (ExportWrapper.this.mAdapter != null ? ExportWrapper.this.mAdapter
					.getExportMode() : 0);
		}

	}

	/**
	 * Progress popup for the running export. Its dialog, bar and text are kept in static fields so
	 * that the static updateProgress can reach them, and each onCreateDialog overwrites them with
	 * the newest instance's views.
	 */
	public static class ExportProgressDialogFragment extends DialogFragment {
		public static final int MAX_PROGRESS = 100;

		private static AlertDialog mProgDlg = null;
		private static ProgressBar mProgView = null;
		private static TextView mProgText = null;
		public View dialogView;

		/**
		 * True from onResume until onPause or onDestroyView; updateProgress does nothing while it
		 * is false.
		 */
		private static boolean isInForeground = false;

		/**
		 * Returns the fragment that was shown, or null when context is null or showing it throws.
		 */
		static ExportProgressDialogFragment showDialog(
				final ExportWrapper context) {

			ExportProgressDialogFragment progDialogFrag = null;
			try {
				if (context == null) {
					return progDialogFrag;
				}
				progDialogFrag = new ExportProgressDialogFragment();
				DialogUtils.showDialog(progDialogFrag, context.getActivity());

			} catch (Exception ex) {
				ex.printStackTrace();
				progDialogFrag = null;
			}
			return progDialogFrag;
		}

		public ExportProgressDialogFragment() {

		}

		@Override
		public void onResume() {
			super.onResume();
			isInForeground = true;
			// A bar that is already full closes the dialog on return; otherwise the bar catches up
			// with the engine's current progress.
			if (mProgView != null && mProgView.getProgress() == MAX_PROGRESS) {
				dismiss();
			} else {
				updateProgress(VPTrimApp.gExport
						.getExportProgress());
			}

		}

		@Override
		public void onPause() {
			super.onPause();
			isInForeground = false;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Detach the dialog view from its parent
			if (dialogView != null) {
				ViewGroup parentViewGroup = (ViewGroup) dialogView.getParent();
				if (parentViewGroup != null) {
					parentViewGroup.removeAllViews();
				}
			}
			isInForeground = false;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder mProgDlgBuilder = new AlertDialog.Builder(
					getActivity());

			dialogView = getActivity().getLayoutInflater().inflate(
					R.layout.progress_popup, null, false);

			mProgDlgBuilder.setTitle(R.string.trim);
			mProgDlgBuilder.setView(dialogView);

			mProgText = (TextView) dialogView.findViewById(R.id.progress);
			mProgView = (ProgressBar) dialogView.findViewById(R.id.progressBar);
			mProgView.setMax(MAX_PROGRESS);
			mProgView.setProgress(0);

			mProgDlgBuilder.setNegativeButton(
					VPTrimApp.getStringValue(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Cancel and Back both dismiss the dialog and cancel the engine, which
							// is the same call stopExport makes.
							DialogUtils.dismissDialog(getActivity());
							VPTrimApp.gExport.onExportProgressCancelled();
						}
					});

			mProgDlg = mProgDlgBuilder.create();

			mProgDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						DialogUtils.dismissDialog(getActivity());
						VPTrimApp.gExport.onExportProgressCancelled();
					}
					// Returning false lets every key, Back included, continue to the dialog's
					// default handling.
					return false;
				}
			});

			mProgDlg.setCanceledOnTouchOutside(false);

			return mProgDlg;
		}

		public static void updateProgress(int progress) {
			if (isInForeground) {
				// Values up to 98 are shown as they are, and anything higher shows a full bar: 97
				// shows 97%, while 99 shows 100%.
				if ((mProgDlg != null) && (progress <= (MAX_PROGRESS - 2))) {
					mProgView.setProgress(progress);
					mProgText.setText(
							String.format("%d",
									progress) + "%");
				} else {
					mProgView.setProgress(MAX_PROGRESS);
					mProgText.setText(
							String.format("%d",
									MAX_PROGRESS) + "%");
				}
			}
		}

	}

	/**
	 * Ends with a separator, so getNextAvailableName appends name.mp4 to it directly.
	 */
	public static final String DEFAULT_EXPORT_PATH = Environment
			.getExternalStorageDirectory().toString() + File.separator
			+ "DCIM"
			+ File.separator
			+ "Video Editor"
			+ File.separator;

}
