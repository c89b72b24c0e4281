package com.evvolia;

import static com.evvolia.UnityHostExample.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolia.google.EvvoliaIAB;
import com.evvolia.unitygetcountryiso.PluginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
	static void sent(String messages)
	{
		assertEquals("[" + messages + "]", UnityPlayer.messages.toString());
	}

	@Test
	public void initilaize()
	{
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(UnityHostExample.BIND);
		EvvoliaIAB game = launch("gem.10");
		game.RequestSKUPrices();
		game.CheckRecoveryPurchase();
		sent("Game.onSetupFinished(3)");
	}

	@Test
	public void requestSKUPrices()
	{
		launch("gem.50,gem.10").RequestSKUPrices();
		sent("Game.onSetupFinished(0), Game.onRecivedSKUPrice($4.99@$0.99), Game.onRecivedSKUAmountPrice(USD@4990000@990000)");
		launch("gem.x").RequestSKUPrices();
		sent("Game.onSetupFinished(0), Game.onRecivedSKUPrice(Error), Game.onRecivedSKUAmountPrice(Error)");
	}

	@Test
	public void checkRecoveryPurchase()
	{
		EvvoliaIAB game = launch("gem.10");
		game.CheckRecoveryPurchase();
		UnityHostExample.store.own("gem.10");
		game.CheckRecoveryPurchase();
		sent("Game.onSetupFinished(0), Game.onRecoveryPurchaseStart(), Game.onError(-1011)");
	}

	@Test
	public void purchaseItem()
	{
		EvvoliaIAB game = launch("gem.10");
		game.PurchaseItem("gem.x");
		game.PurchaseItem("gem.10");
		shadowOf(Looper.getMainLooper()).idle();
		int request = shadowOf(game).getLastIntentSenderRequest().requestCode;
		game.onActivityResult(request, Activity.RESULT_CANCELED, null);
		game.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}").putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
		sent("Game.onSetupFinished(0), Game.onError(4), Game.onPurchaseStart(gem.x), Game.onPurchaseStart(gem.10), Game.onError(1), Game.onError(-1003)");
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
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
		PluginActivity plugin = new PluginActivity();
		assertEquals("kr,en,USD", plugin.GetCountryISO(app) + "," + plugin.GetLanguageISO() + "," + plugin.GetCurrencyISO());
	}
}
