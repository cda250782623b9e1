/*
 * Hosts one Google Play purchase flow. onCreate reads the sku, item type, request code and extra
 * data from the starting intent, then launches an in-app or subscription flow on the IabHelper
 * held by SGGoogleIAPService. Play's result returns through onActivityResult to the helper, whose
 * listener forwards the outcome to the service and finishes this activity. If the activity is
 * destroyed before any result arrives, onDestroy hands the helper result code 201 with no data.
 */
package com.jallenor.iap.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.jallenor.asset.service.SGGoogleIAPService;
import com.jallenor.asset.utils.L;

public class PurchaseActivity extends Activity {

	String sku;
	int requestCode;
	String productType;
	String extraData = "";
	public IabHelper mHelper;
	
	private static final String TAG = "PurchaseActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
        sku = intent.getStringExtra("sku");
        L.l("============ itemType:" + intent.getStringExtra("itemType"));
        productType = intent.getStringExtra("itemType");
        requestCode = intent.getIntExtra("requestCode", 0);
        extraData = intent.getStringExtra("extraData");
        
		// Uses the service's helper, so the service must have created it before this activity
		// starts.
		mHelper = SGGoogleIAPService.getSharedInstance().mHelper;
        
        // Any item type other than "inapp" or "subs" launches nothing and leaves the activity
        // open.
        if(TextUtils.equals(productType , "inapp")) {
        	mHelper.launchPurchaseFlow(this, sku, requestCode, onIabPurchaseFinishedListener, extraData);
        }
        else if(TextUtils.equals(productType , "subs")) {
        	mHelper.launchSubscriptionPurchaseFlow(this, sku, requestCode, onIabPurchaseFinishedListener, extraData);
        }
	}
	
	private IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SGGoogleIAPService.getSharedInstance().onIabPurchaseFinished(result, purchase);
            PurchaseActivity.this.finish();
        }
    };
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.l("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Set before handling the result so that onDestroy does not report a second one.
		googleHasProcessedFlag = true;
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
	
	boolean googleHasProcessedFlag = false;
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
		if(!googleHasProcessedFlag)
		{
			mHelper.handleActivityResult(requestCode, 201, null);
		}
	}
	
}
