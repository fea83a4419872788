/*
 * Checks runtime permissions, records in the default SharedPreferences which permissions were
 * already requested, and offers a rationale dialog that opens the system permission screen for
 * this app. hasPermissions is the common check behind the storage, camera and audio helpers. The
 * dialog object keeps its AlertDialog so dismissDialog can close it later, and each button closes
 * the dialog before its callback runs.
 */
package com.sec.android.app.newtrim;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.app.newtrim.R;

public class RuntimePermissionUtils {

	/**
	 * True only when both read and write storage are granted.
	 */
	public static boolean hasStoragePermissions(Context context) {
		return hasPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
		});
	}

	public static boolean hasCameraPermissions(Context context) {
		return hasPermissions(context, new String[]{Manifest.permission.CAMERA});
	}

	public static boolean hasRecordAudioPermissions(Context context) {
		return hasPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO});
	}

	/**
	 * Stops at the first permission not granted. An empty array gives true. Below API 23, unless
	 * the release string starts with "M", it returns true without checking, since older platforms
	 * grant permissions at install.
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		boolean hasAllPermissions = true;
		if (Build.VERSION.RELEASE.startsWith("M") || Build.VERSION.SDK_INT >= 23) {
			for (String permission : permissions) {
				if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					hasAllPermissions = false;
					break;
				}
			}
		}
		return hasAllPermissions;
	}

	/**
	 * Stores true under the permission string itself as the key; commit writes it before
	 * returning. Nothing here stores false.
	 */
	public static void setPermissionRequested(String permission, Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putBoolean(permission, true).commit();
	}

	/**
	 * False for any permission never recorded by setPermissionRequested.
	 */
	public static boolean isPermissionAlreadyRequested(String permission, Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(permission, false);
	}

	/**
	 * Dialog explaining why permissions are needed, leading to the app permission settings.
	 */
	public static class PermissionsRequestRationaleDialog {

		private Context mContext = null;

		// dialog reference container to be closed
		private AlertDialog mPermissionDialog = null;

		private String mPermission = "";
		private String mMessage;
		private String mPositiveButton;
		private String mNegativeButton;
		private PermissionsRequestRationaleDialogCallback mCallback;
		private String mPermissionName;
		private Drawable mPermissionIcon;
		/**
		 * Action and extra spelled out as strings; the positive button uses them to open the
		 * permission screen for this package.
		 */
		private static final String ACTION_MANAGE_APP_PERMISSIONS = "android.intent.action.MANAGE_APP_PERMISSIONS";
		private static final String EXTRA_PACKAGE_NAME = "android.intent.extra.PACKAGE_NAME";

		public static interface PermissionsRequestRationaleDialogCallback {

			public void onPositiveButtonClicked();

			public void onNegativeButtonClicked();

		}

		/**
		 * Only stores the texts, icon and callback; nothing is shown until
		 * showPermissionRationaleDialog is called, and the callback may be null.
		 */
		public PermissionsRequestRationaleDialog(Context context, String permissionRationalMessage, Drawable permissionIcon, String permissionName, String positiveButton, String negativeButton, PermissionsRequestRationaleDialogCallback callback) {
			mContext = context;
			mMessage = permissionRationalMessage;
			mPositiveButton = positiveButton;
			mNegativeButton = negativeButton;
			mCallback = callback;
			mPermissionName = permissionName;
			mPermissionIcon = permissionIcon;
		}

		/**
		 * Show permission rationale dialog
		 */
		public void showPermissionRationaleDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Back and outside touches cannot close it, so one of the two buttons always decides.
			builder.setCancelable(false);

			View contentView = LayoutInflater.from(mContext).inflate(R.layout.runtime_permission_rationale, null);
			builder.setView(contentView);

			builder.setPositiveButton(mPositiveButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
						int which) {
						Intent permissionsIntent = new Intent(ACTION_MANAGE_APP_PERMISSIONS);
						// The context may not be an activity, and starting an activity from a
						// plain context requires a new task.
						permissionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						permissionsIntent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
						mContext.startActivity(permissionsIntent);
						dismissDialog();
						if (null != mCallback) {
							mCallback.onPositiveButtonClicked();
						}
					}
				});
			builder.setNegativeButton(mNegativeButton,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
						int which) {
						dismissDialog();
						if (null != mCallback) {
							mCallback.onNegativeButtonClicked();
						}
					}
				});

			TextView message = (TextView) contentView.findViewById(R.id.permission_msg);
			message.setText(mMessage);
			ImageView icon = (ImageView) contentView.findViewById(R.id.permission_icon);
			icon.setImageDrawable(mPermissionIcon);
			TextView permissionName = (TextView) contentView.findViewById(R.id.permission_name);
			permissionName.setText(mPermissionName);

			// Kept so dismissDialog can close this dialog later.
			mPermissionDialog = builder.create();
			mPermissionDialog.show();
		}

		/**
		 * Safe to call before the dialog is shown or after it is closed; it then does nothing.
		 */
		public void dismissDialog() {
			if (mPermissionDialog != null && mPermissionDialog.isShowing()){
				mPermissionDialog.dismiss();
			}
		}

	}

}
