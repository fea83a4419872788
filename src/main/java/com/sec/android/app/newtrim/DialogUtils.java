/*
 * Builds the trim feature's dialogs: a name-entry save dialog, a progress dialog wired to a Resize
 * listener, and a stop dialog offering cancel, discard or save, plus helpers for a tagged
 * DialogFragment and for toasts. The save field gets three input filters, run in array order:
 * forbidden characters and code points, listed symbol characters, then length. They share static
 * state: mName holds the trimmed text, isToastInvalidShown holds back the length toast after an
 * invalid-character toast, and the isReturned flags decide what a rejection returns. Each
 * createTrimDialog call replaces etext and exportFilePath for all later callbacks.
 */
package com.sec.android.app.newtrim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.app.newtrim.R;
import com.samsung.app.newtrim.resize.Resize;
import com.samsung.app.newtrim.trimactivity.TrimActivity;

import java.io.File;

public class DialogUtils {
	/**
	 * Identifiers of the activity's managed dialogs; the save and stop dialogs pass theirs to
	 * removeDialog so the activity builds a new dialog the next time it shows one.
	 */
	public final static int DIALOG_PROJECT_SAVE = 800,
		DIALOG_RESIZE_PROGRESS = 804,
		DIALOG_RESIZE_START = 805,
		DIALOG_CANCEL_DISCARD = 806;

	/**
	 * Name field of the most recent save dialog; static so the delayed keyboard request, the
	 * listeners and onShow all reach it.
	 */
	public static EditText etext;

	// tag used in Fragment Transaction
	// Fragment.show(fragmentTransaction,String);
	public static String DIALOG_TAG = "dialog";

	public static final int MAX_PROGRESS = 100;

	/**
	 * Trimmed text of the name field, kept current by the text watcher and onShow; the character
	 * and emoticon filters return it as their first replacement for rejected input.
	 */
	public static String mName = null;
	/**
	 * The first filter resets this to false on each pass, and the invalid-character and symbol
	 * checks set it to true; while true, showToastMaxChars queues nothing, so one edit brings up
	 * at most one of the two toasts.
	 */
	private static boolean isToastInvalidShown = true;
	private static Toast mToast = null;
	private static String exportFilePath = null;
	/**
	 * Once set, these stay true for the rest of the process, so every later rejection by the
	 * matching filter returns an empty string instead of mName.
	 */
	private static boolean isReturnedEmoticons = false;
	private static boolean isReturnedCharacters = false;
	/**
	 * Characters the first filter rejects wherever they appear in the inserted text.
	 */
	private static final String[] INVALID_CHAR = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|" };

	/**
	 * Message 2001 is the only one sent here; each delivery shows the max-characters toast on the
	 * current TrimActivity instance.
	 */
	private static Handler mMaxCharToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showToast(TrimActivity.getInstance(), R.string.toast_max_characters, Gravity.CENTER, 0, 0);
		}
	};

	/**
	 * Suggests a name from Utils.getNextAvailableName(filePath), caps input at that name's length
	 * or 50, whichever is larger, and on OK hands the trimmed name, without extension, to
	 * TrimActivity.save.
	 */
	public static AlertDialog createTrimDialog(final Activity acvt, String filePath) {
		ContextThemeWrapper themedContext = new ContextThemeWrapper(acvt, android.R.style.Theme_DeviceDefault_Light_Dialog);
		LayoutInflater factory = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View inflater = factory.inflate(R.layout.file_name_change, null);
		etext = (EditText) inflater.findViewById(R.id.save_edit);
		final TextView tv = (TextView) inflater.findViewById(R.id.exp_textView1);
		exportFilePath = Utils.getNextAvailableName(filePath);
		// Limits only the field's width in ems; the input length is limited by the length filter
		// below.
		etext.setMaxEms(5);
		
		// Example: a 30-character suggestion gets a 50-character cap, a 60-character one gets a
		// 60-character cap.
		etext.setFilters(DialogUtils.getEditTextFilter(acvt, exportFilePath.length()));
		// Asks for the soft keyboard 300 ms later, so that usually the dialog is showing and
		// onShow has focused the field.
		etext.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) acvt.getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etext, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);

		final AlertDialog saveNewDialog = new AlertDialog.Builder(acvt)
			.setTitle(R.string.trim)
			.setView(inflater)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable chars = etext.getText();
					// Same normalization as the text watcher, so the name that gets saved is the
					// one that was checked against existing files.
					String name = chars.toString().replace('\n', ' ').trim();
					((TrimActivity) acvt).save(name);
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// Drops the activity's managed copy, so the next save dialog is built again
					// with a fresh suggested name.
					acvt.removeDialog(DIALOG_PROJECT_SAVE);
				}

			})

			.create();
		// Keeps OK disabled while the name is blank or already taken. Example: typing "clip" when
		// clip.mp4 exists disables OK and shows the exists text followed by " - clip.mp4".
		etext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mName = s.toString().trim();
				if (s.toString().trim().equals("")) {
					saveNewDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				} else {
					// Checks the name as OK passes it to save(): newlines as spaces, trimmed.
					// mOutputPath is concatenated as is, so it must end with a separator.
					String name = s.toString().replace('\n', ' ').trim();
					File file = new File(TrimActivity.mOutputPath + name + ".mp4");
					if (file.exists()) {
						saveNewDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						tv.setText(acvt.getResources().getString(R.string.trim_file_exists) +" - "+ name +".mp4");
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
						saveNewDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// Fills in the suggestion and selects it all, so typing replaces it. mName is set first
		// because setText runs the filters, which may return mName; setText also runs the text
		// watcher, which can disable OK again when the suggested file already exists.
		saveNewDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				if (etext != null && exportFilePath != null) {
					if (exportFilePath.trim().equals("")) {
						saveNewDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					} else {
						saveNewDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
					mName = exportFilePath;
					etext.setText(exportFilePath);
					etext.requestFocus();
					etext.selectAll();
				}
			}
		});

		// Back or a cancel gesture ends the dialog the same way as the Cancel button.
		saveNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				acvt.removeDialog(DIALOG_PROJECT_SAVE);
			}
		});

		return saveNewDialog;
	}

	/**
	 * Builds a 0 to 100 progress dialog and hands its bar and text view to the listener before the
	 * dialog is created, so the listener drives all updates. The Cancel button and the Back key
	 * both report onResizeProgressCancelled.
	 */
	public static AlertDialog createResizeProgressDialog(Context context, final Resize lstnr) {
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater factory = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View resize_progress = factory.inflate(R.layout.progress_popup, null);
		builder.setTitle(context.getString(R.string.trimming));
		builder.setView(resize_progress);
		TextView progText = (TextView) resize_progress.findViewById(R.id.progress);
		ProgressBar prog = (ProgressBar) resize_progress.findViewById(R.id.progressBar);
		prog.setMax(MAX_PROGRESS);
		prog.setProgress(0);
		lstnr.onResizeProgressCreated(prog, progText);
		builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				lstnr.onResizeProgressCancelled();
			}
		});
		AlertDialog progress = builder.create();
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						lstnr.onResizeProgressCancelled();
						break;
				}
				// Returning false leaves the key to the dialog's own handling, so Back still
				// cancels it after the listener is told.
				return false;
			}
		});
		progress.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface d) {
			}
		});
		// Only the Cancel button or Back ends this dialog; touches outside it do nothing.
		progress.setCanceledOnTouchOutside(false);
		return progress;
	}

	/**
	 * Neutral only closes the dialog, negative closes it and finishes the activity without saving,
	 * positive closes it and opens the save dialog through TrimActivity.showSaveDialog.
	 */
	public static AlertDialog createCancelDialog(Context context, final Activity acvt, String filePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.stop_trimming));
		builder.setMessage(context.getString(R.string.discard_dialog_message));
		builder.setNeutralButton(context.getResources().getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					acvt.removeDialog(DIALOG_CANCEL_DISCARD);
				}
			});
		builder.setNegativeButton(context.getResources().getString(R.string.discard),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					acvt.removeDialog(DIALOG_CANCEL_DISCARD);
					acvt.finish();
				}
			});
		builder.setPositiveButton(context.getResources().getString(R.string.save),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					((TrimActivity) acvt).showSaveDialog();
				}
			});

		AlertDialog progress = builder.create();
		progress.setCanceledOnTouchOutside(false);
		return progress;
	}

	/**
	 * Does nothing for a null activity; an IllegalStateException from show, for example after the
	 * activity's state was saved, is logged and no dialog appears.
	 */
	public static void showDialog(DialogFragment dialog, Activity activity) {
		if (activity != null) {
			try {
				FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
				dialog.show(ft, DIALOG_TAG);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the fragment shown under DIALOG_TAG; dismissAllowingStateLoss lets this work after the
	 * state is saved, and any exception is logged rather than thrown.
	 */
	public static void dismissDialog(Activity activity) {
		try {
			if (activity != null && activity.getFragmentManager() != null) {
				DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager()
					.findFragmentByTag(DIALOG_TAG);
				if (dialogFragment != null) {
					dialogFragment.dismissAllowingStateLoss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing the pending message before posting a new one 100 ms later means a burst of
	 * truncations brings up a single toast.
	 */
	private static void showToastMaxChars() {
		if (!isToastInvalidShown) {
			mMaxCharToastHandler.removeMessages(2001);
			mMaxCharToastHandler.sendEmptyMessageDelayed(2001, 100);
		}
	}

	/**
	 * Caps the field at length characters; null accepts the input as typed. Space is length minus
	 * what remains of dest after the replaced range. Example: cap 50, 48 chars kept, paste "abcde"
	 * (start 0, end 5): space 2 is less than 5, so "ab" is kept and the toast is queued. With no
	 * space, an empty string drops the insertion. Exceptions are logged and the input accepted.
	 */
	private static InputFilter getLengthFilterWithToast(final Context context, final int length, final int stringResource) {
		InputFilter inputFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence sequence = null;
				try {
					int spaceAvailable = length - (dest.length() - (dend - dstart));
					if (spaceAvailable <= 0) {
						showToastMaxChars();
						sequence = "";
					} else if ((spaceAvailable == 1) && source.length() > 1) {
						showToastMaxChars();
						sequence = source.subSequence(start, Math.min(end, start + 1));
					} else if (spaceAvailable < end - start) {
						int keep = spaceAvailable + start;
						showToastMaxChars();
						sequence = source.subSequence(start, keep);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return sequence;
			}
		};
		return inputFilter;
	}

	/**
	 * Returns the filters as [characters, symbols, length]; the order matters because the first
	 * filter resets isToastInvalidShown and the length filter reads it.
	 */
	public static InputFilter[] getEditTextFilter(final Context ctx, final int lengthIn) {
		InputFilter[] filterArray = new InputFilter[3];
		int length = lengthIn;
		if (length <= 50){
			length = 50; // the length limit is at least 50
		}
		filterArray[0] = new InputFilter() {
			private Toast mToastInvalidChar = null;

			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
				isToastInvalidShown = false;
				// Checks the whole source, not just start to end. The toast is reused across
				// calls; the first rejection returns mName, later ones an empty string, which
				// drops the insertion.
				for (int i = 0; i < INVALID_CHAR.length; i++) {
					if (source.toString().indexOf(INVALID_CHAR[i]) >= 0) {
						if (mToastInvalidChar == null) {
							mToastInvalidChar = Toast.makeText(ctx, R.string.invalid_character,
								Toast.LENGTH_SHORT);
						} else {
							mToastInvalidChar.setText(R.string.invalid_character);
						}
						mToastInvalidChar.show();
						isToastInvalidShown = true;
						if (!isReturnedCharacters) {
							isReturnedCharacters = true;
							return mName;
						} else {
							return "";
						}
					}
				}

				// Walks char indexes from 0 up to end, reading the code point at each index; one
				// in either listed range is rejected with the same toast and return rule as above.
				// An exception is logged and the text accepted.
				int len = 0;
				if (end != 0) {
					try {
						while (len != end) {
							int codePoint = source.toString().codePointAt(len);
							if (codePoint >= 1040384 && codePoint < 1044480 || codePoint >= 58942
								&& codePoint <= 59223) {
								if (mToastInvalidChar == null) {
									mToastInvalidChar = Toast.makeText(ctx, R.string.invalid_character,
										Toast.LENGTH_SHORT);
								} else {
									mToastInvalidChar.setText(R.string.invalid_character);
								}
								mToastInvalidChar.show();
								isToastInvalidShown = true;
								if (!isReturnedCharacters) {
									isReturnedCharacters = true;
									return mName;
								} else {
									return "";
								}
							}
							len++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Null accepts the inserted text unchanged and passes it to the next filter.
				return null;
			}
		};
		filterArray[1] = getEmoticonFilterWithToast(ctx);
		filterArray[2] = getLengthFilterWithToast(ctx,
			length,
			R.string.toast_max_characters);
		return filterArray;
	}

	/**
	 * Scans the whole input char by char and stops at the first high surrogate (0xD800 to 0xDBFF,
	 * which opens a surrogate pair for a character beyond the Basic Multilingual Plane) or the
	 * first listed character. On a hit it shows a new toast and returns mName the first time, an
	 * empty string after; otherwise it returns the input itself, which leaves it unchanged.
	 */
	private static InputFilter getEmoticonFilterWithToast(final Context context) {
		InputFilter emoticonFilter = new InputFilter() {
			public CharSequence filter(final CharSequence cs, int start, int end, Spanned spanned,
				int dstart, int dend) {
				CharSequence tempCharSequence = cs;
				int length = cs.length();

				int character;
				boolean check = false;

				for (int i = 0; i < length; i++) {

					character = cs.charAt(i);

					if ((character >= 0xD800) && (character <= 0xDBFF)) {
						check = true;
						isToastInvalidShown = true;
					}

					// Each switch below sets check for the characters it lists, along with the
					// flag that holds back the max-characters toast.
					switch (character) {
						case 0x2049:
						case 0x2139:
						case 0x2194:
						case 0x2195:
						case 0x2196:
						case 0x2197:
						case 0x2198:
						case 0x2199:
						case 0x219A:
						case 0x21AA:
						case 0x231B:
						case 0x23E9:
						case 0x23EA:
						case 0x23EB:
						case 0x23EC:
						case 0x23F0:
						case 0x23F3:
						case 0x24C2:
						case 0x25AB:
						case 0x25B6:
						case 0x25C0:
						case 0x25FB:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}
					switch (character) {
						case 0x25FC:
						case 0x25FD:
						case 0x25FE:
						case 0x2600:
						case 0x2601:
						case 0x2611:
						case 0x2614:
						case 0x2615:
						case 0x261D:
						case 0x263A:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}
					switch (character) {
						case 0x2648:
						case 0x2649:
						case 0x264A:
						case 0x264B:
						case 0x264C:
						case 0x264D:
						case 0x264E:
						case 0x264F:
						case 0x2650:
						case 0x2651:
						case 0x2652:
						case 0x2653:
						case 0x2660:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}
					switch (character) {
						case 0x2663:
						case 0x2665:
						case 0x2666:
						case 0x2668:
						case 0x267B:
						case 0x267F:
						case 0x26A0:
						case 0x26A1:
						case 0x26AA:
						case 0x26AB:
						case 0x26BD:
						case 0x26BE:
						case 0x26C4:
						case 0x26C5:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}
					switch (character) {
						case 0x26CE:
						case 0x26D4:
						case 0x26F3:
						case 0x26F5:
						case 0x26FA:
						case 0x26FD:
						case 0x2702:
						case 0x2705:
						case 0x2708:
						case 0x270A:
						case 0x270B:
						case 0x270C:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}
					switch (character) {
						case 0x2712:
						case 0x2714:
						case 0x2716:
						case 0x2728:
						case 0x2733:
						case 0x2734:
						case 0x2744:
						case 0x2747:
						case 0x274C:
						case 0x274E:
						case 0x2753:
						case 0x2754:
						case 0x2755:
						case 0x2757:
						case 0x2764:
						case 0x2795:
						case 0x2796:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}
					switch (character) {
						case 0x2797:
						case 0x27B0:
						case 0x27BF:
						case 0x2934:
						case 0x2935:
						case 0x2B05:
						case 0x2B06:
						case 0x2B07:
						case 0x2B1B:
						case 0x2B1C:
						case 0x2B50:
						case 0x2B55:
						case 0x3030:
						case 0x303D:
						case 0x3297:
						case 0x3299:
							check = true;
							isToastInvalidShown = true;
						default:
							{
							} // nothing to do
					}

					if (check) {
						break;
					}
				}

				if (check) {
					Toast.makeText(context, R.string.invalid_character, Toast.LENGTH_SHORT).show();
					if (!isReturnedEmoticons) {
						isReturnedEmoticons = true;
						tempCharSequence = mName;
					} else {
						tempCharSequence = "";
					}
				}

				return tempCharSequence;
			}
		};
		return emoticonFilter;
	}

	/**
	 * Reuses one Toast across calls, created on the first call with that call's context, so a new
	 * message replaces the one showing; a null context shows nothing.
	 */
	public static void showToast(Context context, int aId, int gravity, int xOff, int yOff) {
		if (context != null) {
			if (mToast == null && context != null) {
				mToast = Toast
					.makeText(context, null, Toast.LENGTH_SHORT);

			}
			mToast.setText(aId);
			mToast.show();
		}
	}

}
