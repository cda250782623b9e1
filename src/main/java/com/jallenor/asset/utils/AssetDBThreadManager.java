/*
 * Keeps one AssetThread named "AssetDBThread", created on first getInstance with double-checked
 * locking on AssetThread.class.
 */
package com.jallenor.asset.utils;

public class AssetDBThreadManager extends AssetThread {

	private static AssetDBThreadManager instance;

	
	// Private so that it can't be created
	private AssetDBThreadManager() {
		super("AssetDBThread");
	}
	
	// Singleton accessor
	public static AssetDBThreadManager getInstance() {
		if (instance == null) {
			synchronized (AssetThread.class) {
				if (instance == null) {
					instance = new AssetDBThreadManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Clearing the field lets a later getInstance build a fresh thread.
		instance = null;
	}
}
