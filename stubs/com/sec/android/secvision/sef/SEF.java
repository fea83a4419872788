/*
 * Stand-in for the phone maker's SEF library, which reads the extra data blocks that its camera
 * appends to a video file. It is only reached from the slow-motion branch, which TrimActivity
 * switches off. This stand-in reads no such blocks: it finds no SEF data in any file.
 */
package com.sec.android.secvision.sef;

public class SEF {

	public static boolean isSEFFile(String path) {
		return false;
	}

	public static byte[] getSEFData(String path, String key) {
		return null;
	}
}
