/*
 * A singleton SQLite helper over one database file with two tables: basic, with one asset row per
 * mid and name, and google_iap, with purchase records. Reads turn basic rows into SGAssetItem
 * objects, grouped into an SGAssetGroup per mid. Writes look a row up first and then update it or
 * insert a new one. onCreate builds the current schema and onUpgrade migrates older files step by
 * step, so the column names here must stay in line with both.
 */
package com.jallenor.asset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jallenor.asset.utils.AssetDBHelper;
import com.jallenor.asset.utils.L;

import java.util.ArrayList;

public class SGAssetDBHelper extends AssetDBHelper {
	
	/**
	 * Shared instance; volatile so the double-checked creation in getInstance publishes a fully
	 * built helper to other threads.
	 */
	private static volatile SGAssetDBHelper instance = null;
	
	//query params
	private static String ASSETDB_DB_NAME = "Asset.db";
	/**
	 * Schema version 3 matches the layout built in onCreate; onUpgrade walks files from versions 1
	 * and 2 up to it.
	 */
	private static final int ASSETDB_DB_VERSION = 3;
	
	//query table name
	public static final String ASSETDB_TABLE_NAME = "basic";
	
	//column name
	private static final String ASSETDB_MID = "mid";
	private static final String ASSETDB_GROUP = "group";
	private static final String ASSETDB_ASSETNAME = "name";
	/**
	 * Only the upgrade from version 1 reads this column, copying it into amount_string; fresh
	 * databases never create it.
	 */
	private static final String ASSETDB_AMOUNT = "amount";//for old version
	private static final String ASSETDB_AMOUNT_STRING = "amount_string";//for new version
	private static final String ASSETDB_EXPIRE = "expire";
	private static final String ASSETDB_UNLIMITED = "unlimited";
	private static final String ASSETDB_UTIME = "utime";
	private static final String ASSETDB_PAR = "par";
	
	//google iap table
	public static final String IAPDBKEY_TABLENAME = "google_iap";
	public static final String IAPDBKEY_MID = "mid";
	public static final String IAPDBKEY_PAYMENT = "payment";
	public static final String IAPDBKEY_PURCHASE_MARKET = "market";
	public static final String IAPDBKEY_PRODUCTID = "productid";
	public static final String IAPDBKEY_RECEIPT = "receipt";
	public static final String IAPDBKEY_VERIFIED = "verified";
	public static final String IAPDBKEY_LASTVERIFYTIME = "lastverifytime";
	public static final String IAPDBKEY_SIGNATURE = "signature";
	public static final String IAPDBKEY_USER_INFO = "user_info";
	
	private static final String ASSETSERVER_ASSETNAME = "name";
	private static final String ASSETSERVER_AMOUNT = "amount";
	private static final String ASSETSERVER_EXPIRE = "expire";
	private static final String ASSETSERVER_UNLIMITED = "unlimited";
	private static final String ASSETSERVER_UTIME = "utime";
	
	//app context
	private Context mContext;
	
	/**
	 * Only the first caller's context is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static SGAssetDBHelper getInstance(Context context)
	{
		if (instance == null) {
			synchronized (SGAssetDBHelper.class) {
				if (instance == null) {
					instance = new SGAssetDBHelper(context);
				}
			}
		}

		return instance;
	}
	
	private SGAssetDBHelper(Context context)
	{
		super(context, ASSETDB_DB_NAME, ASSETDB_DB_VERSION);
		L.line("init db");
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		L.line("onCreate db");
		StringBuilder sqlSentence = new StringBuilder();
		// sg basic ( mid, name, amount_string, expire, unlimited, par, utime )
		sqlSentence
			.append("CREATE TABLE IF NOT EXISTS ")
			.append(ASSETDB_TABLE_NAME)
			.append(" (")
			.append(ASSETDB_MID)
			.append(" TEXT, ")
			.append(ASSETDB_ASSETNAME)
			.append(" TEXT, ")
			.append(ASSETDB_AMOUNT_STRING)
			.append(" TEXT, ")
			.append(ASSETDB_EXPIRE)
			.append(" INTEGER, ")
			.append(ASSETDB_UNLIMITED)
			.append(" INTEGER, ")
			.append(ASSETDB_PAR)
			.append(" DOUBLE, ")
			.append(ASSETDB_UTIME)
			.append(" INTEGER)");
		
		db.execSQL(sqlSentence.toString());
		
		//创建inapp表
		sqlSentence = new StringBuilder();
		sqlSentence
			.append("CREATE TABLE IF NOT EXISTS ")
			.append(IAPDBKEY_TABLENAME)
			.append(" (")
			.append(IAPDBKEY_MID)
			.append(" TEXT, ")
			.append(IAPDBKEY_PAYMENT)
			.append(" TEXT, ")
			.append(IAPDBKEY_PURCHASE_MARKET)
			.append(" TEXT, ")
			.append(IAPDBKEY_PRODUCTID)
			.append(" TEXT, ")
			.append(IAPDBKEY_RECEIPT)
			.append(" TEXT, ")
			.append(IAPDBKEY_VERIFIED)
			.append(" INTEGER, ")
			.append(IAPDBKEY_LASTVERIFYTIME)
			.append(" INTEGER, ")
			.append(IAPDBKEY_USER_INFO)
			.append(" TEXT, ")
			.append(IAPDBKEY_SIGNATURE)
			.append(" TEXT)");
		
		db.execSQL(sqlSentence.toString());
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		L.line("onUpgrade db");
		L.l("basic on Upgrade start,oldVersion:"+oldVersion+" new:"+newVersion);
		try{
			// Steps chain: a version 1 file runs this block, sets oldVersion to 2 and so also runs
			// the next block, ending at version 3.
			if(oldVersion == 1 && newVersion >= 2) //version 1 2 3
			{
				StringBuilder sb = new StringBuilder();
				sb.append("ALTER TABLE ")
					.append(IAPDBKEY_TABLENAME)
					.append(" ADD COLUMN ")
					.append(IAPDBKEY_USER_INFO)
					.append(" TEXT");
				db.execSQL(sb.toString());
				
				sb = new StringBuilder("ALTER TABLE ")
					.append(ASSETDB_TABLE_NAME)
					.append(" ADD COLUMN ")
					.append(ASSETDB_AMOUNT_STRING)
					.append(" TEXT");
				db.execSQL(sb.toString());
				
				// Copies every legacy amount into the new text column so readers, which only use
				// amount_string, keep seeing the old values.
				sb = new StringBuilder()
				.append("UPDATE ")
				.append(ASSETDB_TABLE_NAME)
				.append(" SET ")
				.append(ASSETDB_AMOUNT_STRING)
				.append(" = ")
				.append(ASSETDB_AMOUNT);
			db.execSQL(sb.toString());
					
				oldVersion = 2;
				L.l("basic on Upgrade version "+oldVersion+" success");
				
			}
			
			if(oldVersion == 2 && newVersion >= 3) //version 1 2 3
			{
				  //添加par 列
				  StringBuilder sb = new StringBuilder();
				  sb.append("ALTER TABLE ")
				  	.append(ASSETDB_TABLE_NAME)
				  	.append(" ADD COLUMN ")
				  	.append(ASSETDB_PAR)
				  	.append(" DOUBLE DEFAULT 1;");
			      db.execSQL(sb.toString());
				  
			      oldVersion = 3;
			      L.l("basic on Upgrade version "+oldVersion+" success");
			    
			}
			 
			L.line("setTransactionSuccessful db");

		} catch(Throwable t){
			L.line("onUpgrade error:"+t.getMessage());
		}
		
	}
	
	/**
	 * fetchAssetItem
	 */
	public SGAssetItem fetchAssetItem(String group, String mid, String item) {
		// Looks up the row matching mid and name in the table named by group and returns it, or
		// null when there is none or the query fails; the exception is swallowed silently.
		SGAssetItem assetItem = null;
		
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ")
				.append(group)
				.append(" where mid = ?")
				.append(" and ")
				.append(ASSETDB_ASSETNAME)
				.append(" = ?");
			c = getReadableDatabase().rawQuery(sb.toString(), new String[] { mid, String.valueOf(item) });

			if (null != c && c.moveToNext()) {
				// The item's group is always set to the basic table name, not to the group
				// argument, and only the first matching row is used.
				assetItem = new SGAssetItem(
						ASSETDB_TABLE_NAME,
						c.getString(c.getColumnIndex(ASSETDB_MID)),
						item,
						c.getString(c.getColumnIndex(ASSETDB_AMOUNT_STRING)),//string
						c.getLong(c.getColumnIndex(ASSETDB_EXPIRE)),
						c.getInt(c.getColumnIndex(ASSETDB_UNLIMITED)) == 1,
						c.getLong(c.getColumnIndex(ASSETDB_UTIME)),
						c.getDouble(c.getColumnIndex(ASSETDB_PAR))
						);
			}
		} catch (Exception e) {
			
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return assetItem;
	}
	
	/**
	 * fetchAssetGroup
	 */
	public SGAssetGroup fetchAssetGroup(String group, String mid) {
		// Returns null rather than an empty group when no rows match or the query throws, since
		// the group is built only from a non-empty list.
		SGAssetGroup assetGroup = null;
		
		ArrayList<SGAssetItem> assetItems = new ArrayList<SGAssetItem>();
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ")
				.append(group)
				.append(" where mid = ?");
			c = getReadableDatabase().rawQuery(sb.toString(), new String[] { String.valueOf(mid) });

			while (null != c && c.moveToNext()) {
				
				SGAssetItem assetItem = new SGAssetItem(
						ASSETDB_TABLE_NAME,
						c.getString(c.getColumnIndex(ASSETDB_MID)),
						c.getString(c.getColumnIndex(ASSETDB_ASSETNAME)),
						c.getString(c.getColumnIndex(ASSETDB_AMOUNT_STRING)),//string
						c.getLong(c.getColumnIndex(ASSETDB_EXPIRE)),
						c.getInt(c.getColumnIndex(ASSETDB_UNLIMITED)) == 1,//boolean
						c.getLong(c.getColumnIndex(ASSETDB_UTIME)),
						c.getDouble(c.getColumnIndex(ASSETDB_PAR))
						);
				assetItems.add(assetItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
		}
		
		if (assetItems.size() > 0) {
			assetGroup = new SGAssetGroup(mid, ASSETDB_TABLE_NAME, assetItems);
		}
		
		return assetGroup;
	}
	
	/**
	 * updateAssetDB
	 */
	public void updateAssetDB(ArrayList<SGAssetItem> assetItemArrayList) {
		// A null or empty list does nothing. Each item is written on its own, with no transaction,
		// so a failure on one is printed and the loop goes on with the next.
		if(assetItemArrayList == null || assetItemArrayList.size() == 0) return;
		for (SGAssetItem assetItem : assetItemArrayList) {
			ContentValues cv = new ContentValues();
			cv.put(ASSETDB_MID, assetItem.getMid());
			cv.put(ASSETDB_ASSETNAME, assetItem.getName());
			cv.put(ASSETDB_UTIME, assetItem.getUtime());
			cv.put(ASSETDB_UNLIMITED, assetItem.isUnlimited()?1:0);
			cv.put(ASSETDB_AMOUNT_STRING, assetItem.getAmount());
			cv.put(ASSETDB_EXPIRE, assetItem.getExpire());
			cv.put(ASSETDB_PAR, assetItem.getPar());

			Cursor c = null;
			try {
				// The table comes from the item's own group, so an item whose group is basic lands
				// in the asset table; the probe keys on mid and name, matching the update's where
				// clause.
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ")
						.append(assetItem.getGroup())
						.append(" where mid = ? and ")
						.append(ASSETDB_ASSETNAME)
						.append(" = ").append("?");
				c = getWritableDatabase().rawQuery(
						sb.toString(),
						new String[] { assetItem.getMid(), assetItem.getName() });
				boolean isExist = false;
				if (null != c && c.moveToNext()) {
					isExist = true;
				}
				// For an existing row all seven columns are overwritten; otherwise a new row is
				// inserted, keeping at most one row per mid and name as long as writes go through
				// here.
				if (isExist) {
					getWritableDatabase().update(
							assetItem.getGroup(),
							cv,
							"mid = ? and name = ?",
							new String[] { assetItem.getMid(),assetItem.getName() });
				} else {
					getWritableDatabase().insert(assetItem.getGroup(), null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != c) {
					c.close();
				}
			}
		}
	}
	

	/**
	 * 更新数据库
	 */
	public void updateIAPDB(ArrayList<SGAssetPurchase> assetPurchases) {
		// A null list does nothing; each purchase goes through the single-purchase overload.
		if(assetPurchases == null) return ;
		
		for (SGAssetPurchase assetPurchase : assetPurchases) {
			updateIAPDB(assetPurchase);
		}
	}
	public void updateIAPDB(SGAssetPurchase assetPurchase) {
		// A null purchase is ignored. Rows are keyed by mid, payment, product id and receipt, with
		// payment always written as google.
		if(assetPurchase == null) return;
		
		L.l("updateDB productID:" + assetPurchase.productID + " signature:" + assetPurchase.signature + " verified:" + assetPurchase.verified + " verifyTime:" + assetPurchase.verifyTime );
		
		//数据库更新
		ContentValues cv = new ContentValues();
		// The market column is never set here, and payment is fixed rather than taken from the
		// purchase.
		cv.put(IAPDBKEY_PAYMENT, "google");
		cv.put(IAPDBKEY_PRODUCTID, assetPurchase.productID);
		cv.put(IAPDBKEY_RECEIPT, assetPurchase.receipt);
		cv.put(IAPDBKEY_VERIFIED, assetPurchase.verified);
		cv.put(IAPDBKEY_LASTVERIFYTIME, assetPurchase.verifyTime);
		cv.put(IAPDBKEY_SIGNATURE, assetPurchase.signature);
		cv.put(IAPDBKEY_MID, assetPurchase.mid);
		
		//设置 user info
		String userInfoString = "";
		// User info is only written when its string form is non-empty, so an update without it
		// keeps any user_info already stored for that row.
		if(assetPurchase.userInfo != null && !TextUtils.isEmpty(assetPurchase.userInfo.toString())){
			userInfoString = assetPurchase.userInfo.toString();
			cv.put(IAPDBKEY_USER_INFO, userInfoString);
		}
		
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ")
					.append(IAPDBKEY_TABLENAME)
					.append(" where ").append(IAPDBKEY_MID);
			sb.append(" = ?");
			sb.append(" and ").append(IAPDBKEY_PAYMENT);
			sb.append(" = ?");
			sb.append(" and ").append(IAPDBKEY_PRODUCTID)
					.append(" = ?");
			sb.append(" and ").append(IAPDBKEY_RECEIPT)
					.append(" = ?");
			
			c = getWritableDatabase().rawQuery(sb.toString(),
					new String[] { String.valueOf(assetPurchase.mid), "google",
							String.valueOf(assetPurchase.productID), String.valueOf(assetPurchase.receipt) });
			boolean isExist = false;
			if (null != c && c.moveToNext()) {
				isExist = true;
			}

			if (isExist) {
				getWritableDatabase().update(
						IAPDBKEY_TABLENAME,
						cv,
						IAPDBKEY_MID+" = ? and " + IAPDBKEY_PAYMENT + " = ? and "
								+ IAPDBKEY_PRODUCTID
								+ " = ? and " + IAPDBKEY_RECEIPT + " = ?",
						new String[] { assetPurchase.mid,"google", assetPurchase.productID, assetPurchase.receipt });
			} else {
				getWritableDatabase().insert(IAPDBKEY_TABLENAME, null, cv);
			}
		} catch (Exception e) {
			// Database errors are logged and not rethrown, so callers cannot tell whether the
			// record was saved.
			L.l("db err:" + e.getMessage());
		} finally {
			if (null != c) {
				c.close();
			}
		}
	}

}
