/*
 * Reads sku and token from purchase JSON. Missing fields become empty strings, and malformed JSON
 * throws.
 */
package com.evvolia.google;

import org.json.JSONObject;

public class Purchase
{
	String mSku;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws Exception
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getToken()
	{
		return mToken;
	}
}
