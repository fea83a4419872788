/*
 * Holds process-wide static state for the trimming module: an application context, an export
 * helper, a device class and a survey-logging flag. init must run first with a non-null context;
 * it classifies the device from a system property, reads the logging setting, logs the version,
 * stores the context and deletes leftover .tmp files in the export directory. The context
 * accessors (strings, system services, service binding, toasts, package name) read that stored
 * context, so they depend on init having run. loadNativeLibraries picks native libraries by
 * platform release, device class and which system library files exist.
 */
package com.sec.android.app.newtrim;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.SystemProperties;
import android.widget.Toast;

import com.samsung.app.newtrim.export.Export;

import java.io.File;

public class VPTrimApp {
    private static Context gContext;
    public static String mCurrentVersion = "1.0";
    public static Export gExport = new Export();
    private static final int UNKNOWN_DEVICE = -1;
    private static final int T_DEVICE = 0;
    private static final int K_DEVICE = 2;
    /**
     * Holds UNKNOWN_DEVICE until init calls setCurrentDevice; loadNativeLibraries compares it to
     * T_DEVICE, so any other value skips the device-specific libraries.
     */
    private static int mCurrentDevice = UNKNOWN_DEVICE;
    public static final int JNI_VERSION_J = 0;
    public static final int JNI_VERSION_H = 1;
    public static final int JNI_VERSION_T = 2;
    private static float mCurrentJNIVersion = JNI_VERSION_J;
    public static boolean mIsAppSurveyLoggingNeeded = false;

    /**
     * Throws IllegalStateException when context is null, but the device classification and version
     * logging have already run by then.
     */
    public static void init(Context context) throws IllegalStateException {

        setCurrentDevice();
        mIsAppSurveyLoggingNeeded = Utils
                .isAppLoggingSurveyEnabledForPreloadApp();
        Utils.criticalLog("VE_COMMON", "VE_COMMON version :" + mCurrentVersion);
        gContext = context;
        if (gContext == null) {
            throw new IllegalStateException(
                    "Application Context is not set. setApplication context before calling this method");
        }

        // delete old exported *.tmp files
        File file = new File(Utils.EXPORT_PATH);
        File tempFile = null;
        if (file.exists()) {
            // list() returns null when the path is not a readable directory, hence the null check
            // before iterating.
            String[] allfileName = file.list();
            if (allfileName != null) {
                for (String fileName : allfileName) {
                    if (fileName.endsWith(".tmp")) {
                        // The name is appended straight to EXPORT_PATH, so the path is correct
                        // only if that constant ends with a separator.
                        tempFile = new File(Utils.EXPORT_PATH + fileName);
                        // The result of delete is not checked; a file that stays is left in place
                        // and the loop moves on to the next name.
                        tempFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Matches the device property by prefix, plus one exact name, and stores K_DEVICE for the
     * listed names and T_DEVICE otherwise, including a null property; for example a value starting
     * with "klte" gives K_DEVICE.
     */
    private static void setCurrentDevice() {

        String modelName = SystemProperties.get("ro.product.device");
        if(modelName != null) {
            if (modelName.startsWith("slte") || modelName.startsWith("k3g")
                    || modelName.startsWith("lentis")
                    || modelName.startsWith("SCL23")
                    || modelName.startsWith("SC-04F")
                    || modelName.startsWith("klte") || modelName.startsWith("kq")
                    || modelName.startsWith("kmini")) {
                mCurrentDevice = K_DEVICE;
            } else if (modelName.startsWith("hl") || modelName.startsWith("flte")
                    || modelName.startsWith("jsglte")
                    || modelName.startsWith("SM-G910S")
                    || modelName.equals("SC-02F")) {
                mCurrentDevice = K_DEVICE;
            } else {
                mCurrentDevice = T_DEVICE;
            }
        } else {
            mCurrentDevice = T_DEVICE;
        }
    }

    public static Context getInitialApplication() {
        return gContext;
    }

    public static String getStringValue(int resId) {
        return gContext.getResources().getString(resId);
    }

    public static Object getSystemService(String inputMethodService) {
        return gContext.getSystemService(inputMethodService);
    }

    public static void bindToService(Intent intent, ServiceConnection connection) {
        gContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindFromService(ServiceConnection connection) {
        if (connection != null)
            gContext.unbindService(connection);
    }

    public static Toast showToast(int aId, int duration) {
        return showToast(gContext, aId, duration);
    }

    public static Toast showToast(Context context, int aId, int duration) {
        // Creates the toast with null text and then sets it from the resource id; a null context
        // falls back to the stored one.
        Toast toast = Toast.makeText(context == null ? gContext : context,
                null, duration);
        toast.setText(aId);
        toast.show();
        return toast;
    }

    /**
     * No shown code assigns this field, so it returns its initial JNI_VERSION_J value, 0.
     */
    public static float getJNIVersion() {
        return mCurrentJNIVersion;
    }

    public static String getPackageName() {
        return gContext.getPackageName();
    }

    public static void loadNativeLibraries() {
        String filepath = "/system/lib/libC2D2.so";
        File fusionFile = new File(filepath);
        filepath = "/system/vendor/lib/libC2D2.so";
        File fusionFile1 = new File(filepath);
        filepath = "/system/lib/libexynosgscaler.so";
        File adonisFile = new File(filepath);

        try {

            // Release strings starting with "M" or "6" use the M-suffixed library names; every
            // other release uses the L-suffixed ones.
            if (android.os.Build.VERSION.RELEASE.startsWith("M")
                    || android.os.Build.VERSION.RELEASE.startsWith("6")) {
                System.loadLibrary("_Samsung_DJ_Effect");
                if (VPTrimApp.mCurrentDevice == T_DEVICE) {
                    System.loadLibrary("_AnimationEngine_M");
                    // Either libC2D2 path selects the zf pair; otherwise libexynosgscaler selects
                    // the za pair; if none of the three files exists, no editor library is loaded
                    // and nothing is logged.
                    if (fusionFile.exists() || fusionFile1.exists()) {
                        System.loadLibrary("videoeditor_M_zf");
                        System.loadLibrary("videoeditor_jni_M_zf");
                    } else if (adonisFile.exists()) {
                        System.loadLibrary("videoeditor_M_za");
                        System.loadLibrary("videoeditor_jni_M_za");
                    }
                } else {
                    // Other device classes load just the effect library and log this message.
                    Utils.criticalLog("LIBRARY",
                            ("FATAL: videomaker doesnot support this model"));
                }
            } else {
                System.loadLibrary("_Samsung_DJ_Effect");
                if (VPTrimApp.mCurrentDevice == T_DEVICE) {
                    System.loadLibrary("_AnimationEngine_L");
                    if (fusionFile.exists() || fusionFile1.exists()) {
                        System.loadLibrary("videoeditor_L_zf");
                        System.loadLibrary("videoeditor_jni_L_zf");
                    } else if (adonisFile.exists()) {
                        System.loadLibrary("videoeditor_L_za");
                        System.loadLibrary("videoeditor_jni_L_za");
                    }
                } else {
                    Utils.criticalLog("LIBRARY",
                            ("FATAL: videomaker doesnot support this model"));
                }
            }
        } catch (UnsatisfiedLinkError ule) {
            Utils.criticalLog("LIBRARY",
                    ("FATAL: Libs not found, Download VE app from samsung apps"));
        }
    }
}
