/*
 * Records microphone audio to a file in the app's private files directory and passes its path and
 * length to ResultActivity. onCreate asks for the record-audio permission only when it is not yet
 * granted. onClickRecord builds, prepares and starts a MediaRecorder held in mRecorder, and
 * onClickStop stops and releases it, clears the field and opens the result screen. A null
 * mRecorder means nothing is recording, so a stop click without a started recording does nothing.
 * checkWhite is static and reads a true/false flag from the ad service's config.
 */
package com.syvetia.polygraph;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.syvetia.download.AppConnect;

import java.io.File;
import java.io.IOException;

/**
 * The launcher: records the user's speech and hands the recording to ResultActivity.
 */
public class SoundRecorder extends Activity
{
	/**
	 * Log tag, shared with the static checkWhite.
	 */
	private static final String t = "SoundRecorder";
	private MediaRecorder mRecorder;
	private String filePath;
	/**
	 * Taken from elapsedRealtime, which is monotonic, so changing the wall clock during a
	 * recording cannot skew the reported length.
	 */
	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// SoundRecorderTest.grantedPermissionIsNotAskedAgain checks that no request is made once
		// the permission is held.
		if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
	}

	public void onClickRecord(View v)
	{
		// Every recording reuses the same file name, so each new one overwrites the last.
		filePath = new File(getFilesDir(), "record.3gp").getPath();
		mRecorder = new MediaRecorder();
		// MediaRecorder needs source, output format, encoder and output file set in this order
		// before prepare, or it throws IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(filePath);
		try
		{
			mRecorder.prepare();
		} catch (IOException e)
		{
			// The recorder is released and nulled so a later stop click returns early instead of
			// calling stop on an unprepared recorder.
			Log.e(t, "prepare failed", e);
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		startTime = SystemClock.elapsedRealtime();
	}

	public void onClickStop(View v)
	{
		if (mRecorder == null)
			return;
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;

		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("file", filePath);
		// Whole seconds, truncated: 3400 ms elapsed gives 3.
		intent.putExtra("length", (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
		startActivityForResult(intent, 0);
	}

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
