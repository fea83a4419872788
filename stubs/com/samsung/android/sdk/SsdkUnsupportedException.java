/*
 * Stand-in for the phone maker's SDK exception: thrown where a device lacks an SDK feature. The
 * cover stand-in's device has the feature, so nothing throws it here.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
}
