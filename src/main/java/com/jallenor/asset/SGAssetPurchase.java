/*
 * Public mutable record of one purchase, filled by callers and saved by
 * SGAssetDBHelper.updateIAPDB; fields default to empty strings and zero.
 */
package com.jallenor.asset;

import org.json.JSONObject;

public class SGAssetPurchase
{
	public enum PurchaseMarket{
		GOOGLE,
		PAYPAL
	}
	
	public String mid = "";
	public PurchaseMarket purchaseMarket;
	public String payment = "";
	public String productID = "";
	public String receipt = "";//交易凭证 token
	public int verified = 0;//是否验证
	public long verifyTime = 0;//最后验证时间
	public String signature = "";
	public JSONObject userInfo;//用户信息备查
}
