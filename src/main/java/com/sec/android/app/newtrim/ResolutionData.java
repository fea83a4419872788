/*
 * Mutable holder for dimensions and codec type integers, all zero by default.
 */
package com.sec.android.app.newtrim;

public class ResolutionData {

	public int height = 0;
	public int width = 0;
	public int videoCodecType = 0;
	public int audioCodecType = 0;
}
