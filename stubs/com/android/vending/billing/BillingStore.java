// Stand-in for the store app's billing service: it holds no key and takes no payment.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.*;
import android.os.Bundle;

import java.util.*;

public class BillingStore extends IInAppBillingService.Stub
{
	Context mContext;
	Map<String, String> mDetails = new HashMap<String, String>();
	Map<String, String> mOwned = new HashMap<String, String>();

	public BillingStore(Context context)
	{
		mContext = context;
	}

	public void sell(String sku, String price, String currencyCode, String micros)
	{
		mDetails.put(sku, String.format("{\"productId\":\"%s\",\"price\":\"%s\",\"price_currency_code\":\"%s\",\"price_amount_micros\":%s}", sku, price, currencyCode, micros));
	}

	public void own(String sku)
	{
		mOwned.put(sku, String.format("{\"productId\":\"%s\",\"purchaseToken\":\"%s\"}", sku, sku));
	}

	static Bundle response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (mDetails.containsKey(sku)) list.add(mDetails.get(sku));
		Bundle b = response(0);
		b.putStringArrayList("DETAILS_LIST", list);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!mDetails.containsKey(sku)) return response(4);
		if (mOwned.containsKey(sku)) return response(7);
		Bundle b = response(0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle b = response(0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
		// Every signature here is an empty string, whereas the Play billing service signs each
		// purchase record.
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(mOwned.size(), "")));
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}
}
