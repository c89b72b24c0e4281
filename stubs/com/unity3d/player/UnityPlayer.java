// Stand-in for the Unity engine: prints and keeps each message sent to the game.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer
{
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		String line = gameObject + "." + method + "(" + message + ")";
		System.out.println(line);
		messages.add(line);
	}
}
