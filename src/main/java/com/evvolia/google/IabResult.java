/*
 * Wraps one billing response code, where only 0 counts as success.
 */
package com.evvolia.google;

public class IabResult
{
	int mResponse;

	public IabResult(int response)
	{
		mResponse = response;
	}

	public int getResponse()
	{
		return mResponse;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}
}
