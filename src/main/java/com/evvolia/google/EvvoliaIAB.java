/*
 * Bridges a Unity game to in-app billing: Unity calls the public methods on this activity, and
 * every outcome goes back as a UnitySendMessage to the object named via
 * SetEventListenerObjectName. Initilaize must run first, since it sets skuCodes and creates
 * mHelper, which the price, recovery and purchase paths all read. A purchase travels from
 * PurchaseItem through mHandler into the helper's purchase flow, returns via onActivityResult to
 * mPurchaseFinishedListener, and then goes to consumption in mConsumeFinishedListener unless the
 * SKU is listed as non-consumable.
 */
package com.evvolia.google;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class EvvoliaIAB extends UnityPlayerActivity
{
	protected EvvoliaIAB _instance;

	private String unityEventListenerObjectName;

	private IabHelper mHelper;

	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	static final int MSG_CHARGE = 106;
	String[] skuCodes;
	/**
	 * SKUs in this list are reported as finished right after purchase or recovery instead of being
	 * consumed.
	 */
	String[] skuCodes_NonConsume = { //
			"com.wzc.removeads.price10000",//
			"com.wzc.removeads.price30000",//
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_instance = this;
		Log.d("Unity", "> EvvoliaIAB::onCreate > " + savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
		Log.d("Unity", "> EvvoliaGoogleIAB_Bridge::onDestroy > ");
	}

	public void SetEventListenerObjectName(String name)
	{
		Log.d("Unity", "Set Unity Listener name : " + name);
		unityEventListenerObjectName = name;
	}

	/**
	 * Any earlier helper is disposed so repeated calls leave only one live helper; skulist is
	 * split on commas, so "a,b" yields the two SKUs a and b.
	 */
	public void Initilaize(String public_key, boolean isReal, boolean isDebugMode, String skulist, boolean isBackgroundService)
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}

		skuCodes = skulist.split(",");

		mHelper = new IabHelper(this, //
				public_key, //
				isReal ? "0" : "1", //
				isBackgroundService);
		mHelper.enableDebugLogging(isDebugMode);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onSetupFinished", Integer.toString(result.getResponse()));

				// A non-zero response releases the helper, so later calls see mHelper as null and
				// return early or do nothing.
				if (result.getResponse() != 0)
				{
					if (mHelper != null)
					{
						mHelper.dispose();
						mHelper = null;
					}
				}
			}
		});

	}

	/**
	 * Matches by substring, not equality: with the codes above, "price10000" returns true, and so
	 * does an empty productcode.
	 */
	public boolean CheckNonComsumeItem(String productcode)
	{
		for (int i = 0; i < skuCodes_NonConsume.length; i++)
		{
			if (true == skuCodes_NonConsume[i].contains(productcode)) return true;
			else continue;
		}
		return false;
	}

	public void CheckRecoveryPurchase()
	{
		// The helper is released when setup fails
		if (mHelper == null || mHelper.mService == null) return;

		List<String> list = new ArrayList<String>();
		for (int i = 0; i < skuCodes.length; i++)
			list.add(skuCodes[i]);

		try
		{
			Inventory inventory = mHelper.queryInventory(true, list);

			// Only the first owned SKU in skuCodes order is handled per call; the method returns
			// after it.
			for (int i = 0; i < skuCodes.length; i++)
			{
				if (inventory.hasPurchase(skuCodes[i]))
				{
					UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecoveryPurchaseStart", skuCodes[i]);

					if (CheckNonComsumeItem(skuCodes[i]) == false) mHelper.consumeAsync(inventory.getPurchase(skuCodes[i]), mConsumeFinishedListener);
					else UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onPurchaseFinished", skuCodes[i]);

					return;
				}
			}

			// An empty SKU tells Unity that no owned purchase was found.
			UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecoveryPurchaseStart", "");

		} catch (Exception e)
		{
			UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onError", "-1011");
		}
	}

	/**
	 * The request is posted to mHandler instead of launching directly, so the purchase flow starts
	 * on the thread that runs that Handler rather than on the caller's.
	 */
	public void PurchaseItem(String productcode)
	{
		Message msg = new Message();
		msg.what = MSG_CHARGE;
		msg.obj = productcode;
		mHandler.sendMessage(msg);
	}

	public void RequestSKUPrices()
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < skuCodes.length; i++)
			list.add(skuCodes[i]);

		try
		{
			if (mHelper == null)
			{
				return;
			}
			Inventory inventory = mHelper.queryInventory(true, list);

			if (inventory == null)
			{
				UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecivedSKUPrice", "Error");
				return;
			}

			String prices = "";
			String amountPrice ="";

			// The currency code is taken from the first SKU only and leads the amount string. For
			// example, two SKUs give prices "p0@p1" and amounts "C@a0@a1", where C is that
			// currency code.
			amountPrice += inventory.getSkuDetails(skuCodes[0]).getCurrencyCode()+"@";
			
			for (int i = 0; i < skuCodes.length; i++)
			{
				if (i != 0)
				{
					prices += "@";
					amountPrice += "@";
				}
				prices += inventory.getSkuDetails(skuCodes[i]).getPrice();
				amountPrice += inventory.getSkuDetails(skuCodes[i]).getAmountPrice();
			}

			UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecivedSKUPrice", prices);
			UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecivedSKUAmountPrice", amountPrice);
		} catch (Exception e)
		{
			UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecivedSKUPrice", "Error");
			UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onRecivedSKUAmountPrice", "Error");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Without a helper, the result is neither handled nor passed to the superclass.
			if (mHelper == null)
			{
				return;
			}

			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg.what == MSG_CHARGE && mHelper != null)
				{
					mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, (String) msg.obj, RC_REQUEST, mPurchaseFinishedListener);

					// This is sent only after launchPurchaseFlow returns without throwing; a throw
					// sends onError with code 3 instead.
					UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onPurchaseStart", (String) msg.obj);
				}
			}

			catch (Exception e)
			{

				UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onError", Integer.toString(3));
			}

			if (msg.what != MSG_CHARGE) Log.d("Unity", "HandleMessage :  / " + msg.what + " / " + msg.obj);

			super.handleMessage(msg);
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// A failed purchase reports the helper's response code as the onError argument.
			if (result.isFailure())
			{
				UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onError", Integer.toString(result.getResponse()));
				return;
			}

			try
			{
				// The SKU is cleared from ownership by consuming it, so it can be bought again;
				// onPurchaseFinished follows in mConsumeFinishedListener.
				if (CheckNonComsumeItem(purchase.getSku()) == false) mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				else UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onPurchaseFinished", purchase.getSku());

			} catch (Exception e)
			{

				UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onError", "-1006");
			}

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// On success, the SKU is reported only if it appears in skuCodes. On failure, the same
			// onPurchaseFinished event carries the numeric response code instead of a SKU.
			if (result.isSuccess())
			{
				for (int i = 0; i < skuCodes.length; i++)
				{
					if (purchase.getSku().equals(skuCodes[i]))
					{
						UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onPurchaseFinished", skuCodes[i]);
						return;
					}
				}
			} else
			{
				UnityPlayer.UnitySendMessage(unityEventListenerObjectName, "onPurchaseFinished", Integer.toString(result.getResponse()));
			}
		}
	};

}
