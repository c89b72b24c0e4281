/*
 * Robolectric tests that drive EvvoliaIAB through UnityHostExample.launch against the in-memory
 * BillingStore. Each one asserts the exact, ordered list of messages sent to the Unity object
 * "Game". pluginActivity checks the country, language and currency lookups.
 */
package com.evvolia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.google.EvvoliaIAB;
import com.evvolia.unitygetcountryiso.PluginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PluginTest extends UnityHostExample
{
	/**
	 * List.toString joins entries with ", " inside brackets, so the expected string must name
	 * every message, in order, with none extra.
	 */
	static void sent(String messages)
	{
		assertEquals("[" + messages + "]", UnityPlayer.messages.toString());
	}

	@Override
	@Test
	public void play()
	{
		// The base scenario's cancelled purchase is what ends the list with Game.onError(1).
		super.play();
		sent("Game.onSetupFinished(0), Game.onRecivedSKUPrice($0.99@$4.99), Game.onRecivedSKUAmountPrice(USD@990000@4990000), Game.onRecoveryPurchaseStart(), Game.onPurchaseStart(gem.10), Game.onError(1)");
	}

	@Test
	public void initilaize()
	{
		// Makes the bind fail, so setup reports 3 and the price and recovery calls add no
		// messages.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		EvvoliaIAB game = launch("gem.10");
		game.RequestSKUPrices();
		game.CheckRecoveryPurchase();
		sent("Game.onSetupFinished(3)");
	}

	@Test
	public void requestSKUPrices()
	{
		// The store does not sell gem.x, so both price requests report Error.
		launch("gem.x").RequestSKUPrices();
		sent("Game.onSetupFinished(0), Game.onRecivedSKUPrice(Error), Game.onRecivedSKUAmountPrice(Error)");
	}

	@Test
	public void checkRecoveryPurchase()
	{
		EvvoliaIAB game = launch("gem.10");
		// Owned only after setup. Its record does not pass signature verification, so the recovery
		// check reports -1011.
		store.own("gem.10");
		game.CheckRecoveryPurchase();
		sent("Game.onSetupFinished(0), Game.onError(-1011)");
	}

	@Test
	public void purchaseItem()
	{
		EvvoliaIAB game = launch("gem.10");
		// The store has no entry for gem.x, so its buy intent is refused with 4 right after
		// onPurchaseStart.
		game.PurchaseItem("gem.x");
		game.PurchaseItem("gem.10");
		shadowOf(Looper.getMainLooper()).idle();
		// A success result whose signature does not verify against the key, so the purchase ends
		// with -1003.
		game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
		sent("Game.onSetupFinished(0), Game.onError(4), Game.onPurchaseStart(gem.x), Game.onPurchaseStart(gem.10), Game.onError(-1003)");
	}

	@Test
	public void checkNonComsumeItem()
	{
		assertTrue(new EvvoliaIAB().CheckNonComsumeItem("com.wzc.removeads.price30000"));
		assertFalse(new EvvoliaIAB().CheckNonComsumeItem("gem.10"));
	}

	@Test
	public void pluginActivity()
	{
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
		PluginActivity plugin = new PluginActivity();
		assertEquals("kr,en,USD", plugin.GetCountryISO(RuntimeEnvironment.getApplication()) + "," + plugin.GetLanguageISO() + "," + plugin.GetCurrencyISO());
		// With a language qualifier but no region, GetCurrencyISO gives an empty string.
		RuntimeEnvironment.setQualifiers("en");
		assertEquals("", plugin.GetCurrencyISO());
	}
}
