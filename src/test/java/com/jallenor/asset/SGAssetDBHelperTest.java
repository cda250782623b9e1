/*
 * Tests SGAssetDBHelper through its shared instance on Robolectric's application context, covering
 * three cases: asset rows upserted and read back, purchase rows upserted while keeping stored
 * values, and an old version-1 Asset.db upgraded when the helper first opens it.
 * UnityHostExample.resetPlugin runs before each test. The upgrade test writes the file before its
 * first getInstance call, so it depends on nothing having opened Asset.db earlier in that test.
 */
package com.jallenor.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallenor.UnityHostExample;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGAssetDBHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void newApp() throws Exception {
		UnityHostExample.resetPlugin();
	}

	@Test
	public void assetRowsAreUpsertedByMidAndNameAndReadBack() {
		SGAssetDBHelper db = SGAssetDBHelper.getInstance(context);
		// The first batch writes two rows under table "basic" and mid "m1". The second batch
		// reuses mid and name "gold", so it replaces that row's amount and utime instead of adding
		// a third row.
		db.updateAssetDB(new ArrayList<SGAssetItem>(Arrays.asList(
				new SGAssetItem("basic", "m1", "gold", "10", 0, false, 100, null),
				new SGAssetItem("basic", "m1", "gem", "5", 9, true, 100, 2.5))));
		db.updateAssetDB(new ArrayList<SGAssetItem>(Arrays.asList(
				new SGAssetItem("basic", "m1", "gold", "12", 0, false, 200, null))));

		// Gold was last written with amount "12", utime 200 and a null par, and it reads back as
		// "12", 200 and par 1.0. So a null par is stored or read as 1.0, while the gem's explicit
		// 2.5 is kept.
		SGAssetItem gold = db.fetchAssetItem("basic", "m1", "gold");
		assertEquals("12", gold.getAmount());
		assertEquals(200, gold.getUtime());
		assertEquals(1.0, gold.getPar(), 0);
		SGAssetGroup group = db.fetchAssetGroup("basic", "m1");
		assertEquals(2, group.getItems().size());
		assertEquals(2.5, db.fetchAssetItem("basic", "m1", "gem").getPar(), 0);
		// A mid with no rows gives a null group, not an empty one.
		assertNull(db.fetchAssetGroup("basic", "m2"));
	}

	@Test
	public void purchaseRecordsAreUpsertedAndKeepAStoredUserInfo() throws Exception {
		SGAssetDBHelper db = SGAssetDBHelper.getInstance(context);
		SGAssetPurchase bought = new SGAssetPurchase();
		bought.mid = "m1";
		bought.productID = "coins";
		bought.receipt = "{\"purchaseToken\":\"t1\"}";
		bought.userInfo = new JSONObject().put("device_id", "d1");
		// The first write carries userInfo. The second write has the same mid, productID and
		// receipt but no userInfo, and sets verified to 1.
		db.updateIAPDB(bought);
		SGAssetPurchase verified = new SGAssetPurchase();
		verified.mid = "m1";
		verified.productID = "coins";
		verified.receipt = bought.receipt;
		verified.verified = 1;
		db.updateIAPDB(verified);

		// After both writes there is one row, verified is "1", and user_info still holds the first
		// write's JSON. payment reads "google", although neither object set it.
		Cursor c = db.getReadableDatabase().rawQuery(
				"select payment, verified, user_info from google_iap where mid = ?", new String[] { "m1" });
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(Arrays.asList("google", "1", "{\"device_id\":\"d1\"}"),
				Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
		c.close();
	}

	@Test
	public void aVersion1DatabaseIsUpgradedToVersion3() {
		File path = context.getDatabasePath("Asset.db");
		path.getParentFile().mkdirs();
		// Builds the version-1 schema by hand. Neither table has a par column, and amount is an
		// INTEGER.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("CREATE TABLE basic (mid TEXT, name TEXT, amount INTEGER, expire INTEGER, unlimited INTEGER, utime INTEGER)");
		old.execSQL("CREATE TABLE google_iap (mid TEXT, payment TEXT, market TEXT, productid TEXT, receipt TEXT,"
				+ " verified INTEGER, lastverifytime INTEGER, signature TEXT)");
		old.execSQL("INSERT INTO basic VALUES (?, ?, ?, ?, ?, ?)", new Object[] { "m1", "gold", 7, 0, 0, 100 });
		// Marking the file as version 1 makes the helper upgrade it on open. The test then expects
		// version 3.
		old.setVersion(1);
		old.close();

		SGAssetDBHelper db = SGAssetDBHelper.getInstance(context);
		SGAssetItem gold = db.fetchAssetItem("basic", "m1", "gold");
		assertEquals(3, db.getReadableDatabase().getVersion());
		// The integer 7 from the old row reads back as the string "7", and the par the upgrade
		// adds reads back as 1.0.
		assertEquals("7", gold.getAmount());
		assertEquals(1.0, gold.getPar(), 0);
	}
}
