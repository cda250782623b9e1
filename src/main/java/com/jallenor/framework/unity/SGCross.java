/*
 * Bridges Unity and Android: each UnityCallable method takes a params string from Unity, parses it
 * with UnityParams and acts on the Unity activity, while the untagged static callbacks turn
 * billing results into UnityMessage replies named OnPurchaseComplete or OnRestoreComplete. Billing
 * is started, and the activity added as SGAssetManager listener, only in setPurchase, which Init
 * reaches when configInfo.purchaseInfo has purchaseOpen true. Restore, KeepScreenOn and
 * setPurchase post their work to the UI thread, while Purchase calls the manager on the calling
 * thread. The activity is cast to both SGAssetManager listener interfaces, so it must implement
 * them.
 */
package com.jallenor.framework.unity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import com.jallenor.app.framework.SGApplication;
import com.jallenor.app.framework.SGUnityActivity;
import com.jallenor.app.utils.DeviceUuidFactory;
import com.jallenor.asset.SGAssetManager;
import com.jallenor.iap.googleplay.IabHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SGCross{
	static final String TAG = SGCross.class.getName();
	
	static final String KINGSKY_UNITY_OBJECT = "UnityKingskySDKPlugin";
	
	public static Activity getUnityActivity() {
		return UnityReflection.GetUnityActivity();
	}

	@UnityCallable
	public static void Init(String params_str) {
		Log.v(TAG, "Init(" + params_str + ")");
		UnityParams unity_params = UnityParams.parse(params_str, "couldn't parse init params: " + params_str);
		
		UnityParams unity_paramsConfigInfo = unity_params.getParamsObjectFromString("configInfo");
		
		// A missing configInfo or purchaseInfo passes null, which skips billing setup, and
		// OnInitComplete is sent either way.
		setPurchase(unity_paramsConfigInfo == null ? null : unity_paramsConfigInfo.getParamsObjectFromString("purchaseInfo"));
		
		UnityMessage unityMessage = new UnityMessage("OnInitComplete");
		unityMessage.send();
	}

	private static void setPurchase(UnityParams purchaseInfo) {
		if(purchaseInfo!=null)
		{	
			Log.v(TAG, "Init(" + SGCross.getUnityActivity().getPackageName() + ")");
			if(purchaseInfo.getBoolean("purchaseOpen")){
				SGCross.getUnityActivity().runOnUiThread(new Runnable() 
		        {
		            public void run() {
		            	// Starts the manager with the consumable and non-consumable product lists,
		            	// the package name, the constant 1 and the device id. The cast on the next
		            	// statement throws ClassCastException unless the Unity activity implements
		            	// SGAssetManagerListener.
		            	SGAssetManager.getSharedInstance(getUnityActivity().getApplicationContext()).start(purchaseInfo.getList("needConsumeProducts"), purchaseInfo.getList("noNeedConsumeProducts"), getUnityActivity().getPackageName(), 1, DeviceUuidFactory.getInstance(SGApplication.getContext()).getDeviceId());
		            	SGAssetManager.getSharedInstance(getUnityActivity().getApplicationContext())
		                    .addListener((SGAssetManager.SGAssetManagerListener) getUnityActivity());
		            }
		        });
			}
		}
	}

	@UnityCallable
	public static void Login(String params_str) {
		Log.v(TAG, "Login(" + params_str + ")");
	    // OnLoginComplete is sent at once and does no other work.
	    UnityMessage unityMessage =  new UnityMessage("OnLoginComplete");
		UnityParams unity_params = UnityParams.parse(params_str,"couldn't parse login params: " + params_str);
		// callback_id is copied into the reply only when the params carry one.
		if (unity_params.has("callback_id")) {
			unityMessage.put("callback_id",unity_params.getString("callback_id"));
		} 
		unityMessage.send();
	}
	
	@UnityCallable
	public static void SendEmail(String params_str) {
        UnityParams unity_params = UnityParams.parse(params_str);
		Intent intent = new Intent(Intent.ACTION_SENDTO);
	    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
	    
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {unity_params.getString("email")});
        intent.putExtra(Intent.EXTRA_SUBJECT, unity_params.getString("subject"));
	    
	    // resolveActivity is null when no app handles mailto. In that case nothing starts, no
	    // exception is thrown and Unity gets no reply.
	    if (intent.resolveActivity(SGCross.getUnityActivity().getPackageManager()) != null) {
	    	getUnityActivity().startActivity(intent);
	    }
	}
	
    @UnityCallable
	public static void KeepScreenOn(String params_str) {
		Log.v(SGUnityActivity.class.getName(), params_str);
		
		UnityParams unity_params = UnityParams.parse(params_str);
		// Read here and held final so the UI-thread Runnable below can use it.
		final boolean isKeepOn = unity_params.getBoolean("isKeepScreenOn");
 
		// Window flag changes are posted to the UI thread, which owns the window.
		SGCross.getUnityActivity().runOnUiThread(new Runnable() 
        {
            public void run() {
            	if (isKeepOn) {
            		SGCross.getUnityActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	}
            	else {
            		SGCross.getUnityActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            	}        		
            }
        });
	}

	@UnityCallable
    public static void Purchase(String params_str) {
		UnityParams unity_params = UnityParams.parse(params_str,"couldn't parse login params: " + params_str);
		String currentPurchaseID = unity_params.getString("pid");
		// Runs on the calling thread. The outcome comes back later through the activity's listener
		// methods, which call PurchaseCompleteCallback.
		SGAssetManager.getSharedInstance(getUnityActivity().getApplicationContext()).purchaseIAPProduct(currentPurchaseID);
	}
	
	@UnityCallable
    public static void Restore(String params_str) {
		UnityParams unity_params = UnityParams.parse(params_str,"couldn't parse login params: " + params_str);
		getUnityActivity().runOnUiThread(new Runnable() 
        {
            public void run() {
            	// The owned-product query answers Unity through the activity's
            	// SGQueryOwnedProductListener methods.
            	SGAssetManager.getSharedInstance(getUnityActivity().getApplicationContext())
                    .queryOwnedProducts((SGAssetManager.SGQueryOwnedProductListener) getUnityActivity());
            }
        });
	} 
	
	public static void PurchaseCompleteCallback(String pid, int errorcode)
	{
		UnityMessage unityMessage =  new UnityMessage("OnPurchaseComplete");
		unityMessage.put("pid",pid);
		// The checks run in order and the first match wins. For example, IABHELPER_USER_CANCELLED
		// sends "2", errorcode 4 or -1011 sends "3", 7 stays "7", and an unmatched code such as 5
		// falls through to "6".
		if(errorcode==IabHelper.BILLING_RESPONSE_RESULT_OK)
		{
			unityMessage.put("errorcode", "1");
		}
		else if(errorcode==1 || errorcode==IabHelper.IABHELPER_USER_CANCELLED) //cancel
		{
			unityMessage.put("errorcode", "2");
		}
		else if(errorcode==4 ||errorcode==-1011)
		{
			unityMessage.put("errorcode", "3");
		}
		else if(errorcode==IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
		{
			unityMessage.put("errorcode", "4");
		}
		else if(errorcode==7)
		{
			unityMessage.put("errorcode", "7");
		}
		else
		{
			unityMessage.put("errorcode", "6");
		}
		unityMessage.send();
	}
	
	
	public static void RestoredSucceeded(List<String> pids)
	{
		UnityMessage unityMessage =  new UnityMessage("OnRestoreComplete");
		// Joins with commas and no trailing separator, so ["a","b"] gives "a,b". An empty list
		// gives an empty string, and isSuccessed is still true.
		String joinedPids = "";
		for(int i = 0; i < pids.size(); i++)
		{
			if(i==0)
			{
				joinedPids += pids.get(i);
			}
			else
			{
				joinedPids += "," + pids.get(i);
			}
		}
		
		unityMessage.put("pids", joinedPids);
		unityMessage.put("isSuccessed", true);
		
		unityMessage.send();
	}
	
	public static void RestoredFailed(int errorCode)
	{
		UnityMessage unityMessage =  new UnityMessage("OnRestoreComplete");
		
		unityMessage.put("isSuccessed", false);
			
		JSONObject js = new JSONObject();
		
		try {
			js.put("ProductId", "");
			js.put("OrderId", "");
			js.put("Error","");
			js.put("ErrorCode", errorCode);
		} catch (JSONException e) {
		}
		
		// extras goes to Unity as a JSON string in which ErrorCode is the only field with content.
		unityMessage.put("extras", js.toString());
		unityMessage.send();
	}
	
}
