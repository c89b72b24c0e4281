/*
 * Base fixture for the Robolectric tests. launch builds a fresh store, starts EvvoliaIAB and
 * completes its setup, and play runs a sample session that prints results instead of asserting
 * them.
 */
package com.evvolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.evvolia.google.EvvoliaIAB;
import com.evvolia.unitygetcountryiso.PluginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	static BillingStore store;

	static EvvoliaIAB launch(String skulist)
	{
		// Held statically and recreated on each launch, so a test can add owned items after setup.
		store = new BillingStore(RuntimeEnvironment.getApplication());
		store.sell("gem.10", "$0.99", "USD", "990000");
		store.sell("gem.50", "$4.99", "USD", "4990000");
		// Every bindService call in the app then connects to this store.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, store);
		// Cleared before setup, so each test sees only its own messages, starting with
		// onSetupFinished.
		UnityPlayer.messages.clear();
		EvvoliaIAB game = Robolectric.buildActivity(EvvoliaIAB.class).setup().get();
		game.SetEventListenerObjectName("Game");
		game.Initilaize("publicKey", true, true, skulist, false);
		// Runs queued main-looper work such as the service-connection callback, so setup has
		// finished when launch returns.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void play()
	{
		EvvoliaIAB game = launch("gem.10,gem.50");
		game.RequestSKUPrices();
		game.CheckRecoveryPurchase();
		game.PurchaseItem("gem.10");
		shadowOf(Looper.getMainLooper()).idle();
		// Cancels the pending purchase using the request code the activity just started.
		game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
		PluginActivity plugin = new PluginActivity();
		System.out.println(plugin.GetCountryISO(game) + "," + plugin.GetLanguageISO() + "," + plugin.GetCurrencyISO());
	}
}
