package com.syvetia.polygraph;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.syvetia.download.AppConnect;

public class SoundRecorder extends Activity
{
	private static final String t = "SoundRecorder";

	/**
	 * Ad mode: on when the ad service's online setting "white" is "true".
	 */
	public static boolean checkWhite(Context context, String from)
	{
		boolean white = "true".equals(AppConnect.getInstance(context).getConfig("white", "false"));
		Log.d(t, "checkWhite from " + from + ": " + white);
		return white;
	}
}
