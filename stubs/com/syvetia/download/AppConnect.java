package com.syvetia.download;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain stand-in for the ad service's SDK, which no registry serves. The real service's server is
 * not here: its online settings are only those that a test sets with setConfig, and each ad it would
 * show is a Toast naming it.
 */
public class AppConnect
{
	private static AppConnect instance;
	private static final Map<String, String> config = new HashMap<String, String>();

	public static AppConnect getInstance(Context context)
	{
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public static void setConfig(String key, String value)
	{
		config.put(key, value);
	}

	public String getConfig(String key, String defaultValue)
	{
		String value = config.get(key);
		return value != null ? value : defaultValue;
	}

	public void showPopAd(Context context)
	{
		Toast.makeText(context, "插屏广告", Toast.LENGTH_SHORT).show();
	}

	public void showAppOffers(Context context)
	{
		Toast.makeText(context, "推荐应用", Toast.LENGTH_SHORT).show();
	}

	public void showMore(Context context)
	{
		Toast.makeText(context, "更多应用", Toast.LENGTH_SHORT).show();
	}
}
