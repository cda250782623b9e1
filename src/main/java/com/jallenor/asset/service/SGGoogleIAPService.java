/*
 * Drives Google Play in-app billing for the app: it sets up an IabHelper, launches
 * PurchaseActivity for a purchase, and stores each resulting purchase in the asset database. It
 * then verifies the purchase and, for consumables, consumes it on a background handler thread. A
 * single shared instance holds the billing helper, the device and app identifiers, and the two
 * product lists that decide item type and consumption. start must run before purchase, restore or
 * query calls, because it creates mHelper and the handler that verification posts to. Purchase
 * results come back through onIabPurchaseFinished, outcomes go to the listener in serviceListener,
 * and subscriptions awaiting verification are tracked as boolean flags in private shared
 * preferences.
 */
package com.jallenor.asset.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jallenor.app.utils.SGInstallationUtils;
import com.jallenor.asset.SGAssetDBHelper;
import com.jallenor.asset.SGAssetManager;
import com.jallenor.asset.SGAssetPurchase;
import com.jallenor.asset.utils.L;
import com.jallenor.iap.googleplay.IabHelper;
import com.jallenor.iap.googleplay.IabResult;
import com.jallenor.iap.googleplay.Inventory;
import com.jallenor.iap.googleplay.Purchase;
import com.jallenor.iap.googleplay.PurchaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SGGoogleIAPService {
    /**
     * Request code handed to PurchaseActivity. It is static and incremented before every launch,
     * so the first purchase uses 10001, the next 10002, and so on for the life of the process.
     */
    private static int RC_REQUEST = 10000;
    protected static final String TAG = "HSIAPService";
    private static final String PREFS_IAP_STATE_FILE = "IAP_STATE";
    /**
     * Suffix of the preference key that marks a subscription still awaiting verification. The full
     * key is deviceID, an underscore, the SKU and this suffix, so device d1 and SKU gold give
     * d1_gold_UPLOAD_TO_IHS_STATE.
     */
    private static final String PREFS_UPLOAD_TO_IHS_STATE = "_UPLOAD_TO_IHS_STATE";

    public static final String IAP_EXTRA_DATA_MID = "mid";
    public static final String IAP_EXTRA_DATA_USER_INFO = "user_info";
    public static final String IAP_EXTRA_DATA_PURCHASE_TYPE = "purchase_type";

    private static SGGoogleIAPService sharedInstance;
    protected Context context = null;
    private final SGAssetDBHelper dbHelper;
    private String packageName;

    public static final String IAPSERVERDATAKEY_ASSETNAME = "name";
    public static final String IAPSERVERDATAKEY_AMOUNT = "amount";
    public static final String IAPSERVERDATAKEY_EXPIRE = "expire";
    public static final String IAPSERVERDATAKEY_UNLIMITED = "unlimited";
    public static final String IAPSERVERDATAKEY_UTIME = "utime";
    public static final String IAPSERVERDATAKEY_PAR = "par";
    private static final String IAPSERVERDATAKEY_DATA = "data";
    public static final String IAPSERVERDATAKEY_ASSETS = "assets";
    private static final String IAPSERVERDATAKEY_USER_DATA = "user_data";
    private static final String IAPSERVERDATAKEY_META = "meta";
    private static final String IAPSERVERDATAKEY_CODE = "code";

    private static final String IAPSERVERDATAKEY_RECEIPT = "receipt";
    private static final String IAPSERVERDATAKEY_PRODUCTID = "product_id";
    private static final String IAPSERVERDATAKEY_RECEIPTDATA = "receipt_data";
    private static final String IAPSERVERDATAKEY_SIGNATURE = "receipt_signature";
    private static final String IAPSERVERDATAKEY_BUNDLEID = "bundle_id";
    private static final String IAPSERVERDATAKEY_PLATFORM = "platform";
    private static final String IAPSERVERDATAKEY_PAYMENT = "source";
    private static final String IAPSERVERDATAKEY_DEVICE_ID = "device_id";
    private static final String IAPSERVERDATAKEY_APPID = "app_id";
    private static final String IAPSERVERDATAKEY_ERRORTYPE = "error_type";
    private static final String IAPSERVERDATAKEY_SUCCESSTYPE = "success_type";
    private static final String IAPSERVERDATAKEY_USER_INFO = "user_info";

    private static final String IAPSERVERDATAKEY_PURCHASE_TYPE = "type";

    private final Map<String, String> columns = new HashMap<String, String>();

    private Integer appID;
    private String deviceID;
    private String currentPurchaseProductID;

    /**
     * Products in this list are in-app items consumed after verification, products in
     * noNeedConsumeProducts are in-app items that are kept, and any other product ID is treated as
     * a subscription.
     */
    private ArrayList<String> needConsumeProducts = new ArrayList<String>();
    private ArrayList<String> noNeedConsumeProducts = new ArrayList<String>();


    /**
     * Creates the single instance on the first call; later calls ignore their context and return
     * the existing instance. Synchronized so two threads cannot both create one.
     */
    public static synchronized SGGoogleIAPService getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SGGoogleIAPService(context);
        }
        return sharedInstance;
    }

    /**
     * Returns null until the overload that takes a context has run.
     */
    public static synchronized SGGoogleIAPService getSharedInstance() {
        return sharedInstance;
    }

    private SGGoogleIAPService(Context context) {
        L.l("init");
        this.context = context;
        dbHelper = SGAssetDBHelper.getInstance(context);
    }

    // Demo Only
    public boolean no_Verify_Purchase_For_Demo_Only = false;

    /**
     * Billing helper created by start and null before that; purchase, restore and owned-product
     * queries fail with -1014 while it is absent.
     */
    public IabHelper mHelper;

    /**
     * Must be set before purchase, restore or any purchase result arrives, because those paths
     * call it directly.
     */
    public HSIAPServiceListener serviceListener = null;

    /**
     * Only subscription purchases write the flag. In-app items never do, so needToVerify reports
     * false for them, which is the default it reads. The flag is set true when a purchase finishes
     * and false once verifyProductSync has recorded the purchase.
     */
    public void saveNeedVerify(Purchase purchase, boolean needsVerify) {
    if (purchase.getItemType().equalsIgnoreCase("subs")) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_IAP_STATE_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(deviceID+"_"+purchase.getSku() + PREFS_UPLOAD_TO_IHS_STATE, needsVerify);
        // Save the updated state to the persistent shared preferences file.
        editor.commit();
    }
}

    /**
     * Reads the flag written by saveNeedVerify under the same device-and-SKU key, so it depends on
     * deviceID matching the one in use when the flag was saved.
     */
    public boolean needToVerify(String product) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_IAP_STATE_FILE,
            Context.MODE_PRIVATE);
    return settings.getBoolean(deviceID+"_"+product + PREFS_UPLOAD_TO_IHS_STATE, false);
}

    /**
     * Background thread whose looper runs verification, so database writes and consumeSync stay
     * off the caller's thread. assetThreadHandler is created from it in start.
     */
    private HandlerThread handlerThread = new HandlerThread("Asset Thread");
    Handler assetThreadHandler;

    /**
     * Stores the identifiers used in verification payloads and preference keys, replaces the
     * product lists, creates a fresh IabHelper and starts its setup without waiting for it. If
     * setup has not finished, purchase and restore run it again. Setup failure is only logged
     * here.
     */
    public void start(Integer appID, String deviceID, ArrayList<String> needConsumeProducts, ArrayList<String> noNeedConsumeProducts, String bundleId) {
        L.l("start");
        this.packageName = bundleId;
        this.appID = appID;
        this.deviceID = deviceID;
        mHelper = new IabHelper(context);
        changeConsumeProducts(needConsumeProducts, noNeedConsumeProducts);

        try {
            L.l("iabHelper startSetup");
            if (!mHelper.isSetup()) {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            L.l("onIabSetupFinished failed:" + result.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

        // The isAlive guard lets start be called again without starting the same thread twice,
        // which Thread.start rejects.
        if (!handlerThread.isAlive()) {
            L.line("start,handlerThread");
            handlerThread.start();
            handlerThread.setPriority(Thread.NORM_PRIORITY);
        }

        // get the handler for the thread
        if (assetThreadHandler == null) {
            // getLooper blocks until the thread has prepared its looper, so the handler is ready
            // for the first verification post. The handler is created once and reused on later
            // start calls.
            assetThreadHandler = new Handler(handlerThread.getLooper());
        }

    }

    /**
     * A null list becomes an empty one, so isInAppType and shouldConsume can call contains without
     * checks.
     */
    public void changeConsumeProducts(ArrayList<String> needConsumeProducts, ArrayList<String> noNeedConsumeProducts) {
        this.needConsumeProducts = needConsumeProducts;
        if (this.needConsumeProducts == null) {
            this.needConsumeProducts = new ArrayList<String>();
        }


        this.noNeedConsumeProducts = noNeedConsumeProducts;
        if (this.noNeedConsumeProducts == null) {
            this.noNeedConsumeProducts = new ArrayList<String>();
        }


    }

    public void purchase(final String productID) {
        purchase(productID, null, null);
    }

    /**
     * Makes sure billing setup has finished, starting it if needed, then hands off to doPurchase.
     * Setup failure reports -1012 and a missing helper reports -1014 through the listener. When
     * the Play Store package is not installed, nothing happens and no callback fires.
     */
    public void purchase(final String productID, final JSONObject userInfo, final SGAssetManager.SGAssetPurchaseType type) {
        L.l("purchase start");
        if (serviceListener == null) {
            L.l("purchase start  serviceListener  is null");
        }

        if (SGInstallationUtils.isAppInstalled("com.android.vending")) {
            if (null == mHelper) {
                L.l("purchase start");
                serviceListener.onIAPProductPurchaseFailed(productID, -1014);
            } else {
                if (!mHelper.isSetup()) {
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                L.l("onIabSetupFinished failed:" + result.getMessage());
                                serviceListener.onIAPProductPurchaseFailed(productID, -1012);
                            } else {
                                doPurchase(productID, userInfo, type);
                            }
                        }
                    });
                } else {
                    L.l("purchase start");
                    doPurchase(productID, userInfo, type);
                }
            }
        }

    }

    /**
     * Rejects the purchase with -1013 while the helper has another operation in progress.
     * Otherwise it remembers the product so a failed result can name it, chooses the item type,
     * and starts PurchaseActivity as a new task, which is required because context need not be an
     * activity.
     */
    private void doPurchase(final String productID, JSONObject userInfo, final SGAssetManager.SGAssetPurchaseType type) {
        if (mHelper.isInProgress()) {
            serviceListener.onIAPProductPurchaseFailed(productID, -1013);
        } else {
            L.l(productID + "start purchase");
            currentPurchaseProductID = productID;

            // Example: with needConsumeProducts [coins] and noNeedConsumeProducts [noads], both
            // coins and noads launch as inapp, while any other ID, such as monthly, launches as
            // subs.
            String itemType = "subs";
            if (isInAppType(productID)) {
                itemType = "inapp";
            }

            RC_REQUEST++;
            Intent intent = new Intent(context, PurchaseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sku", productID);
            intent.putExtra("itemType", itemType);
            intent.putExtra("requestCode", RC_REQUEST);
            JSONObject extraData = new JSONObject();
            try {

                // With no caller info, user_info defaults to an object holding only device_id, so
                // the extra always carries a user_info entry.
                if (userInfo == null) {
                    userInfo = new JSONObject();
                    userInfo.put(IAPSERVERDATAKEY_DEVICE_ID, deviceID);
                }
                extraData.put(IAP_EXTRA_DATA_USER_INFO, userInfo);
                if (type != null) {
                    extraData.put(IAP_EXTRA_DATA_PURCHASE_TYPE, type.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // extraData reaches PurchaseActivity as a JSON string, with the purchase type stored
            // in its toString form.
            intent.putExtra("extraData", extraData.toString());
            context.startActivity(intent);
        }

    }

    /**
     * Follows the same setup-then-run pattern as purchase: -1014 without a helper, -1012 on setup
     * failure, and no callback at all when the Play Store package is missing.
     */
    public void restore() {
        if (SGInstallationUtils.isAppInstalled("com.android.vending")) {
            if (null == mHelper) {
                serviceListener.onIAPProductsRestoreFailed(-1014);
            } else {
                if (!mHelper.isSetup()) {
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                L.l("onIabSetupFinished failed:" + result.getMessage());
                                serviceListener.onIAPProductsRestoreFailed(-1012);
                            } else {
                                doRestore();
                            }
                        }
                    });
                } else {
                    doRestore();
                }
            }
        }
    }

    /**
     * Reports -1014 without a helper and -1012 on setup failure, each only when a listener was
     * given.
     */
    public void queryOwnedProducts(final SGAssetManager.SGQueryOwnedProductListener queryOwnedProductListener) {
        if (null == mHelper) {
            if (queryOwnedProductListener != null) {
                queryOwnedProductListener.onQueryFailed(-1014);
            }
        } else if (!mHelper.isSetup()) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        if (queryOwnedProductListener != null) {
                            queryOwnedProductListener.onQueryFailed(-1012);
                        }
                    } else {
                        doQueryOwnedProducts(queryOwnedProductListener);
                    }
                }
            });
        } else {
            doQueryOwnedProducts(queryOwnedProductListener);
        }
    }

    /**
     * Reports the SKUs of owned purchases, leaving out any whose verification flag is still set,
     * so an unverified subscription is not yet counted as owned.
     */
    private void doQueryOwnedProducts(final SGAssetManager.SGQueryOwnedProductListener queryOwnedProductListener) {
        if (mHelper.isInProgress()) {
            if(queryOwnedProductListener != null) {
                queryOwnedProductListener.onQueryFailed(-1013);
            }
        } else {
            L.l_stack_all("doQueryInventory");
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // mHelper is public and may be null by the time this callback runs, in which
                    // case the result is dropped.
                    if (SGGoogleIAPService.this.mHelper == null) {
                        return;
                    }

                    if (result.isSuccess()) {
                        List<Purchase> list = inv.getAllPurchases();
                        ArrayList<String> purchaseIDList = new ArrayList<>();

                        L.l("onQuery Inventory Finished success, list.size:" + list.size());
                        // Example: owning coins and monthly, with monthly still flagged, yields
                        // [coins].
                        for (int i = 0; i < list.size(); i++) {
                            Purchase purchase = list.get(i);
                            if (needToVerify(purchase.getSku())) {
                                continue;
                            }
                            L.l(" i=" + i + " list.get(i).getSku():" + purchase.getSku());
                            purchaseIDList.add(purchase.getSku());
                        }

                        queryOwnedProductListener.onQuerySucceeded(purchaseIDList);
                    } else {
                        L.l("onQueryInventoryFinished fail");
                        queryOwnedProductListener.onQueryFailed(result.getResponse());
                    }
                }
            });
        }

    }

    /**
     * True for any product in either in-app list; everything else is launched and handled as a
     * subscription.
     */
    private boolean isInAppType(String productID) {
        return (needConsumeProducts.contains(productID) || noNeedConsumeProducts.contains(productID));
    }

    private boolean shouldConsume(String productID) {
        return needConsumeProducts.contains(productID);
    }

    /**
     * Runs verification again for owned purchases. Consumable SKUs are always re-recorded as
     * unverified and reverified, which also consumes them, while other SKUs are handled only while
     * their verification flag is set. Each verification is posted to the asset thread, so restore
     * success is reported before those verifications finish.
     */
    private void doRestore() {
        if (mHelper.isInProgress()) {
            serviceListener.onIAPProductsRestoreFailed(-1013);
        } else {
            L.l_stack_all("restore");


            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (SGGoogleIAPService.this.mHelper == null) {
                        return;
                    }

                    if (result.isSuccess()) {
                        List<Purchase> list = inv.getAllPurchases();

                        L.l("onQuery Inventory Finished success, list.size:" + list.size());
                        for (int i = 0; i < list.size(); i++) {
                            Purchase purchase = list.get(i);
                            if (shouldConsume(purchase.getSku())) {

                                updateDB(purchase, 0);

                                verifyAndConsume(purchase);
                            } else {
                                if (needToVerify(purchase.getSku())) {
                                    L.l("needVerified: i=" + i + " list.get(i).getSku():" + purchase.getSku());
                                    updateDB(purchase, 0);

                                    verifyAndConsume(purchase);
                                }
                            }
                        }

                        L.l_stack_all("onIAPProductsRestoreSucceeded");

                        serviceListener.onIAPProductsRestoreSucceeded();

                    } else {
                        L.l("onQueryInventoryFinished fail");

                        // A failed query is reported with IABHELPER_UNKNOWN_ERROR rather than the
                        // query's own response code.
                        serviceListener.onIAPProductsRestoreFailed(IabHelper.IABHELPER_UNKNOWN_ERROR);
                    }

                }

            });
        }

    }

    /**
     * Posts to assetThreadHandler, which exists only after start. Because that handler runs on a
     * single thread, verifications, database writes and consumption run one at a time in the order
     * they were posted.
     */
    private void verifyAndConsume(final Purchase purchase, final boolean isFirstVerify) {

        L.l("consume productID:" + purchase.getSku());
        assetThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                verifyProductSync(purchase, isFirstVerify);
            }
        });
    }

    private void verifyAndConsume(final Purchase purchase) {
        verifyAndConsume(purchase, false);
    }

    /**
     * Builds a map holding the purchase's mid joined to the current GMT time, plus the error
     * message, and only logs it.
     */
    private void setFirstVerifyFailedFlurry(Purchase purchase, String errorMessage) {
        final HashMap<String, String> flurryval = new HashMap<String, String>();
        flurryval.put("user", "" + purchase.getMid() + "_" + new Date().toGMTString());
        flurryval.put("failmsg", errorMessage);
        if (TextUtils.equals(purchase.getItemType(), "inapp")) {
            L.l("flurry: Credits_ReceiptVerification_FirstFail:" + flurryval.toString());
        } else {
            L.l("flurry: Credits_ReceiptVerification_FirstFail:" + flurryval.toString());
        }

    }

    /**
     * Runs on the asset thread. When no_Verify_Purchase_For_Demo_Only is set, it returns false
     * before recording anything, leaving the purchase unverified and its flag set. Otherwise it
     * marks the purchase verified, clears its flag, notifies the listener with an empty result and
     * consumes consumables.
     */
    private boolean verifyProductSync(final Purchase dataPurchase, boolean isFirstVerify) {
        //***For Demo Only*****
        if (no_Verify_Purchase_For_Demo_Only) {
            return false;
        }

        L.l("verifyProductSync productID:" + dataPurchase.getSku() + " receipt:" + dataPurchase.getOriginalJson() + " signature:" + dataPurchase.getSignature());

        final HashMap<String, String> submitDic = new HashMap<String, String>();
        submitDic.put(IAPSERVERDATAKEY_RECEIPTDATA, dataPurchase.getOriginalJson());
        submitDic.put(IAPSERVERDATAKEY_PRODUCTID, dataPurchase.getSku());
        submitDic.put(IAPSERVERDATAKEY_SIGNATURE, dataPurchase.getSignature());

        // The receipt object nests the raw purchase JSON, the SKU and the signature under receipt,
        // beside the app, device, platform, source and bundle fields.
        JSONObject receptObj = new JSONObject(submitDic);

        JSONObject json = new JSONObject();

        try {
            json.put(IAPSERVERDATAKEY_APPID, appID);
            json.put(IAPSERVERDATAKEY_DEVICE_ID, deviceID);
            json.put(IAPSERVERDATAKEY_PLATFORM, "Android");
            json.put(IAPSERVERDATAKEY_PAYMENT, "google");
            json.put(IAPSERVERDATAKEY_RECEIPT, receptObj);
            json.put(IAPSERVERDATAKEY_BUNDLEID, packageName);
            if (dataPurchase.getPurchaseType() != null) {
                json.put(IAPSERVERDATAKEY_PURCHASE_TYPE, dataPurchase.getPurchaseType().toString());
            }
            // user_info falls back to an empty string when the purchase carries none.
            json.put(IAPSERVERDATAKEY_USER_INFO, dataPurchase.getUserInfo() == null ? "" : dataPurchase.getUserInfo());
        } catch (JSONException e) {
        }


        // The purchase is treated as verified locally; the request body above is not sent.
        JSONObject js = new JSONObject();
        // The row is marked verified before the flag is cleared, so an interruption between the
        // two leaves the flag set and restore picks the purchase up again.
        updateDB(dataPurchase, 1);
        saveNeedVerify(dataPurchase, false);
        serviceListener.onIAPProductVerifySucceeded(dataPurchase.getSku(), js);


        // consumeSync blocks this background thread. Only SKUs in needConsumeProducts are
        // consumed, so kept in-app items and subscriptions remain owned.
        if (shouldConsume(dataPurchase.getSku())) {
            L.line("充值成功，直接 consume");
            mHelper.consumeSync(dataPurchase);
        }


        return true;
    }

    /**
     * Builds a Google purchase record from the Play purchase and passes it to updateIAPDB.
     * verified is 0 when a purchase is first seen and 1 after verification. verifyTime is in whole
     * seconds, so 12345678 ms becomes 12345.
     */
    private void updateDB(Purchase dataPurchase, int verified) {
        SGAssetPurchase purchase = new SGAssetPurchase();
        purchase.purchaseMarket = SGAssetPurchase.PurchaseMarket.GOOGLE;
        purchase.productID = dataPurchase.getSku();
        purchase.receipt = dataPurchase.getOriginalJson();
        purchase.signature = dataPurchase.getSignature();
        purchase.verified = verified;
        purchase.verifyTime = System.currentTimeMillis() / 1000;
        purchase.userInfo = dataPurchase.getUserInfo();
        // A null or empty mid falls back to the device ID.
        purchase.mid = TextUtils.isEmpty(dataPurchase.getMid()) ? deviceID : dataPurchase.getMid();

        dbHelper.updateIAPDB(purchase);
    }

    /**
     * Receives the billing result for the purchase launched by doPurchase. On success the flag is
     * set and the purchase is stored unverified before verification is posted, so a subscription
     * or consumable whose verification never completes is picked up again by restore. Success is
     * reported as soon as verification is queued.
     */
    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
        if (mHelper == null) {
            return;
        }

        L.l("onIabPurchaseFinished result:" + result.getResponse() + "  " + result.getMessage());


        if (result.isSuccess()) {
            saveNeedVerify(purchase, true);

            L.line("onIabPurchaseFinished success");

            updateDB(purchase, 0);

            verifyAndConsume(purchase, true);

            serviceListener.onIAPProductPurchaseSucceeded(purchase.getSku());
        } else {
            L.l("onIabPurchaseFinished fail responseCode:" + result.getResponse());

            // The failure names currentPurchaseProductID, the product most recently launched,
            // since the purchase object is not used on this path.
            serviceListener.onIAPProductPurchaseFailed(currentPurchaseProductID, result.getResponse());

        }

    }

    /**
     * onIAPProductVerifySucceeded is called from the asset thread; the other callbacks come from
     * the calling thread or from the billing helper's callbacks.
     */
    public interface HSIAPServiceListener {
        public void onIAPProductPurchaseSucceeded(String productID);

        public void onIAPProductPurchaseFailed(String productID, int errorCode);

        public void onIAPProductsRestoreSucceeded();

        public void onIAPProductsRestoreFailed(int errorCode);

        public void onIAPProductVerifySucceeded(String productID, JSONObject verifyResult);

        public void onIAPProductVerifyFailed(String productID, int errorCode);

    }
}
