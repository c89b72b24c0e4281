/*
 * Gives Unity the network country, the default locale's language and that locale's currency as ISO
 * codes.
 */
package com.evvolia.unitygetcountryiso;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Currency;
import java.util.Locale;

public class PluginActivity
{
	public String GetCountryISO(Context context)
	{
		// GET Country ISO
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();
	}

	public String GetLanguageISO()
	{
		// GET Language
		return Locale.getDefault().getLanguage();
	}
	
	public String GetCurrencyISO()
	{
		// GET Currency
		try
		{
			// Currency.getInstance throws IllegalArgumentException when the locale's country has
			// no known currency, for example a locale with no country, so "" is returned.
			return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		}
		catch (IllegalArgumentException e)
		{
			return "";
		}
	}
}
