package com.samsung.app.newtrim.export;

import android.app.Activity;
import android.net.Uri;

/**
 * Interface to be implemented by the caller into the player object given to the
 * Trim
 * 
 * 
 */
public interface PlayerInterface {
	/**
	 * Set the Activity to player context
	 * 
	 * @param reflectActivity
	 */
	public abstract void setActivity(Activity reflectActivity);

	/**
	 * Set the Data source to the player
	 * 
	 * @param path
	 */
	public abstract void setDataSource(String path);

	/**
	 * Seek to particular position
	 * 
	 * @param time
	 */
	public abstract void seekTo(long time);

	/**
	 * Check player is playing or not
	 * 
	 * @return
	 */
	public abstract boolean isPlaying();

	/**
	 * Play the player given from the Data source
	 * 
	 * @param time
	 */
	public abstract void play(long time);

	/**
	 * Pause the player
	 */
	public abstract void pause();

	/**
	 * Stop the player
	 */
	public abstract void stop();

	/**
	 * Set the Volume of the player
	 * 
	 * @param vol
	 */
	public abstract void setVolume(int vol);

	/**
	 * Get the Volume of the player
	 * 
	 * @return
	 */
	public abstract int getVolume();

	/**
	 * Get the max volume of the player
	 * 
	 * @return
	 */
	public abstract int getMaxVolume();

	/**
	 * Resume the trim player
	 * 
	 * @param time
	 */
	public abstract void resume(long time);

	/**
	 * Set the data source as URI
	 * 
	 * @param uri
	 */
	public abstract void setDataSource(Uri uri);
}
