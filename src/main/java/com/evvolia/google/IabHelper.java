/*
 * Connects to the Play in-app billing service (API version 3, "inapp" items) and reports setup,
 * inventory, purchase and consume results through listeners. startSetup binds to the store's
 * service, and onServiceConnected keeps its interface in mService. queryInventory,
 * launchPurchaseFlow and consumeAsync all use mService, so they need a finished setup and must not
 * run after dispose. A purchase spans two calls: launchPurchaseFlow keeps the request code and
 * listener, and the host activity passes its result to handleActivityResult. Each purchase record
 * goes through verify against the Base64 public key given to the constructor.
 */
package com.evvolia.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class IabHelper implements ServiceConnection
{
	Context mContext;
	String mPackageName;
	String mSignatureBase64;
	boolean mDebugLog;
	boolean mBound;
	IInAppBillingService mService;
	OnIabSetupFinishedListener mSetupListener;
	/**
	 * Set by launchPurchaseFlow and read by handleActivityResult to tie the returning activity
	 * result to the pending purchase.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey, String mode, boolean isBackgroundService)
	{
		mContext = ctx;
		mPackageName = ctx.getPackageName();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		mSetupListener = listener;
		// The bind targets the store package. If it fails, the listener gets 3 at once on the
		// caller's thread, and onServiceConnected never runs.
		mBound = mContext.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
		if (!mBound) listener.onIabSetupFinished(new IabResult(3));
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService = IInAppBillingService.Stub.asInterface(service);
		// Stays 6 if the remote call throws, so the listener is still called.
		int response = 6;
		try
		{
			response = mService.isBillingSupported(3, mPackageName, "inapp");
		} catch (RemoteException e)
		{
		}
		if (mDebugLog) Log.d("IabHelper", "Setup: " + response);
		// mSetupListener comes from startSetup, which therefore has to run first.
		mSetupListener.onIabSetupFinished(new IabResult(response));
	}

	public void onServiceDisconnected(ComponentName name)
	{
		mService = null;
	}

	public void dispose()
	{
		// Unbinds only after a successful bind. Clearing mBound makes a second dispose do nothing.
		if (mBound) mContext.unbindService(this);
		mBound = false;
		mService = null;
	}

	static Bundle check(Bundle bundle) throws Exception
	{
		// Bundle.getInt gives 0 for a missing key, so a bundle without RESPONSE_CODE passes.
		if (bundle.getInt("RESPONSE_CODE") != 0) throw new Exception(bundle.toString());
		return bundle;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws Exception
	{
		Inventory inv = new Inventory();
		Bundle owned = check(mService.getPurchases(3, mPackageName, "inapp", null));
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Records and signatures are paired by index. A single failed signature aborts the whole
		// query with an exception, and a later record with the same sku replaces an earlier one.
		for (int i = 0; i < data.size(); i++)
		{
			if (!verify(data.get(i), signatures.get(i))) throw new Exception("Purchase not verified");
			Purchase purchase = new Purchase(data.get(i));
			inv.mPurchaseMap.put(purchase.getSku(), purchase);
		}
		if (querySkuDetails)
		{
			Bundle query = new Bundle();
			// The cast requires an ArrayList. SKUs missing from DETAILS_LIST never enter mSkuMap,
			// so Inventory.getSkuDetails gives null for them.
			query.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) moreSkus);
			for (String json : check(mService.getSkuDetails(3, mPackageName, "inapp", query)).getStringArrayList("DETAILS_LIST"))
			{
				SkuDetails sku = new SkuDetails(json);
				inv.mSkuMap.put(sku.getSku(), sku);
			}
		}
		return inv;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws Exception
	{
		Bundle buy = mService.getBuyIntent(3, mPackageName, sku, "inapp", "");
		int response = buy.getInt("RESPONSE_CODE");
		// A refused buy intent goes straight to the listener with a null purchase and leaves the
		// pending request code and listener as they were.
		if (response != 0)
		{
			listener.onIabPurchaseFinished(new IabResult(response), null);
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startIntentSenderForResult(((PendingIntent) buy.getParcelable("BUY_INTENT")).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception
	{
		if (requestCode != mRequestCode) return false;
		// A cancel becomes 1 without reading data, so data may be null in that case; a missing
		// RESPONSE_CODE extra counts as 0. Example: RESULT_OK with data "{}" and a signature that
		// fails gives 0, then -1003, and a null Purchase.
		int response = resultCode == Activity.RESULT_CANCELED ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
		String json = response == 0 ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		if (response == 0 && !verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) response = -1003;
		if (mDebugLog) Log.d("IabHelper", "Purchase: " + response);
		mPurchaseListener.onIabPurchaseFinished(new IabResult(response), response == 0 ? new Purchase(json) : null);
		return true;
	}

	boolean verify(String data, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is rebuilt on every call. A bad key, bad Base64 or null data lands in the
			// catch and counts as unverified.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e)
		{
			return false;
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		// The listener runs on this new thread, not the caller's; a throwing remote call is
		// reported as 6.
		new Thread(() ->
		{
			int response = 6;
			try
			{
				response = mService.consumePurchase(3, mPackageName, purchase.getToken());
			} catch (RemoteException e)
			{
			}
			listener.onConsumeFinished(purchase, new IabResult(response));
		}).start();
	}
}
