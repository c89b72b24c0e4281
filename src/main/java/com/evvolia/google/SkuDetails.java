/*
 * Parses one product-details JSON string into fields read through getters, keeping the raw text
 * for toString. optString gives "" for any missing key, so only malformed JSON throws.
 */
package com.evvolia.google;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	String mItemType;
	String mSku;
	String mType;
	String mPrice;
	String mCurrencyCode;
	String mAmountPrice;
	String mTitle;
	String mDescription;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		// Defaults the item type to "inapp".
		this("inapp", jsonSkuDetails);
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
	{
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mCurrencyCode = o.optString("price_currency_code");
		// Kept as the raw string from the JSON, unconverted.
		mAmountPrice = o.optString("price_amount_micros");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getType()
	{
		return mType;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getCurrencyCode()
	{
		return mCurrencyCode;
	}

	public String getAmountPrice()
	{
		return mAmountPrice;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public String toString()
	{
		return "SkuDetails:" + mJson;
	}
}
