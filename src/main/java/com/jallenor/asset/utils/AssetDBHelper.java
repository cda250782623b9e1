/*
 * Lets subclasses open an SQLite database by name and version; the null cursor factory makes
 * SQLite use its default cursors.
 */
package com.jallenor.asset.utils;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper base of the asset databases, with the default cursor factory.
 */
public abstract class AssetDBHelper extends SQLiteOpenHelper {

	public AssetDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
}
