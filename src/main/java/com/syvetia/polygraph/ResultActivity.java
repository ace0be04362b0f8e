/*
 * Plays the recording named in the launching intent, then runs a timed sequence on the main-thread
 * handler to show a fake-looking analysis and a score. Message 0 repeats every 2.1 s to rotate the
 * state images and append one progress line per round; after five rounds sumResult draws a random
 * score and starts message 1, which counts the displayed value up in steps of 5. Message 2 follows
 * one second after the final score. The handler, sumResult and the share button all read the
 * shared fields count, length, nowPoint and totalPoint.
 */
package com.syvetia.polygraph;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syvetia.download.AppConnect;

import java.io.IOException;
import java.util.Random;

public class ResultActivity extends Activity
{
	private static final String t = "ResultActivity";
	private Button btnReturn, btnShare;
	private int totalPoint, nowPoint;
	int length;
	String filePath;

	/**
	 * Index of the next tips entry; it also counts the message 0 rounds that have run.
	 */
	private int count = 0;
	private String[] tips = { "正在分析音频...20%", "正在连接FBI测谎分析库...50%", "正在计算，请稍候...90%",
			"正在合成分析结果...95%", "完成，请查看下方分析结果...100%" };

	private ImageView stateImg1, stateImg2, stateImg3;
	private TextView stateText;
	private TextView txtTips;
	private TextSwitcher txtResult;

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				// The sixth message 0 arrives with count at 5, after tips[0] to tips[4] have been
				// shown, and ends the loop without scheduling another round.
				if (count > 4)
				{
					stateText.setText("已完成");
					stateText.setTextColor(Color.WHITE);
					stateImg1.setVisibility(View.INVISIBLE);
					stateImg3.setVisibility(View.VISIBLE);
					//开始显示运算结果
					sumResult();

				}
				else
				{
					// The next round is queued before this one's UI work, so each round starts 2.1
					// s after the previous one, while each rotation lasts 2.2 s.
					mHandler.sendEmptyMessageDelayed(0, 2100);// 2s一轮循环

					stateText.setText("计算中");
					stateText.setTextColor(0xffc9e7ed);
					stateImg1.setVisibility(View.VISIBLE);
					stateImg3.setVisibility(View.INVISIBLE);

					rotate();
					txtTips.setText(txtTips.getText() + "\n" + tips[count]);
					count++;
				}
			}
			else if (msg.what == 1)
			{
				// The delay grows with the value shown. Example: with totalPoint 12, the display
				// shows 5, then 10 after 140 ms, then 15 ≥ 12 shows 12 and schedules message 2.
				// With totalPoint 0, the first step goes straight to 0.
				nowPoint = nowPoint + 5;
				if (nowPoint < totalPoint)
				{
					txtResult.setText("可信度为：" + nowPoint + " %");
					mHandler.sendEmptyMessageDelayed(1, nowPoint + 130);
				}
				else
				{
					txtResult.setText("可信度为：" + totalPoint + " %");
					mHandler.sendEmptyMessageDelayed(2, 1000);
				}

			}
			else if (msg.what == 2)
			{
				if (SoundRecorder.checkWhite(ResultActivity.this, "handleMessage"))
				{
					// The pop-up call runs only when the checkWhite call passes and the recording
					// length is even.
					if (length % 2 == 0)
						AppConnect.getInstance(ResultActivity.this).showPopAd(ResultActivity.this);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.result_activity);

		Intent intent = getIntent();
		if (intent != null)
		{
			// length defaults to 0 when the extra is absent, which makes sumResult report failure.
			length = intent.getIntExtra("length", 0);
			filePath = intent.getStringExtra("file");
			Log.d(t, "length=" + length + ", filePath=" + filePath);
			
			MediaPlayer mPlayer = new MediaPlayer();
			// The player frees itself when playback ends; the catch blocks free it when setup
			// throws either caught exception.
			mPlayer.setOnCompletionListener(MediaPlayer::release);
			try
			{
				mPlayer.setDataSource(filePath);
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e)
			{
				mPlayer.release();
			} catch (IOException e)
			{
				mPlayer.release();
			}
		}

		stateImg1 = findViewById(R.id.stateImg1);
		stateImg2 = findViewById(R.id.stateImg2);
		stateImg3 = findViewById(R.id.stateImg3);
		stateText = findViewById(R.id.stateText);
		txtTips = findViewById(R.id.txtTips);

		txtResult = findViewById(R.id.txtResult);
		txtResult.setFactory(new ViewSwitcher.ViewFactory()
		{

			@Override
			public View makeView()
			{
				TextView t = new TextView(ResultActivity.this);
				t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				t.setTextSize(36);
				t.setTextColor(0xff4b47be);
				return t;
			}
		});
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		txtResult.setInAnimation(in);
		txtResult.setOutAnimation(out);
		txtResult.setText("正在分析请稍候");

		btnReturn = findViewById(R.id.btnReturn);
		btnShare = findViewById(R.id.btnShare);
		// The caller receives RESULT_FIRST_USER, since no other result is set later in this class.
		setResult(RESULT_FIRST_USER);
		// Starts the message 0 loop half a second after the screen is created.
		mHandler.sendEmptyMessageDelayed(0, 500);

		if (SoundRecorder.checkWhite(this, "onCreate"))
		{
			btnReturn.setText("最近流行App");
			btnShare.setText("更多精彩好玩");
		}

	}

	@Override
	protected void onDestroy()
	{
		// Dropping pending messages stops the self-rescheduling loops from touching views after
		// the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void rotate()
	{
		// Both images pivot on their own centres; the second one turns the opposite way.
		RotateAnimation ra1 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra1.setDuration(2200);
		stateImg1.startAnimation(ra1);

		RotateAnimation ra2 = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra2.setDuration(2200);
		stateImg2.startAnimation(ra2);
	}

	private void sumResult()
	{
		if (length < 2)
		{
			txtResult.setText("太短，分析失败！");
		}
		else
		{
			// Gives a score from 0 to 99 inclusive; message 1 then animates up to it.
			totalPoint = new Random().nextInt(100);
			mHandler.sendEmptyMessageDelayed(1, 120);
			MediaPlayer mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(MediaPlayer::release);
			try
			{
				AssetFileDescriptor afd = getAssets().openFd("sound_bonus01.ogg");
				// The asset's offset and length are passed because the descriptor may cover more
				// than just this file. The descriptor is closed before prepare.
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mPlayer.prepare();
				mPlayer.start();
			} catch (IllegalArgumentException e)
			{
				mPlayer.release();
			} catch (IOException e)
			{
				mPlayer.release();
			}
		}
	}

	public void onClickReturn(View v)
	{
		if (SoundRecorder.checkWhite(this, "onClickReturn"))
			AppConnect.getInstance(this).showAppOffers(this);
		else
		{
			finish();
		}
	}

	public void onClickShare(View v)
	{
		if (SoundRecorder.checkWhite(this, "onClickShare"))
			AppConnect.getInstance(this).showMore(this);
		else
		{
			Intent mIntent = new Intent(Intent.ACTION_SEND);
			mIntent.setType("text/plain");

			mIntent.putExtra(Intent.EXTRA_SUBJECT, "FBI语音测谎仪");
			// Shares totalPoint, which stays 0 if the length was too short or the score has not
			// been drawn yet.
			mIntent.putExtra(Intent.EXTRA_TEXT, "分析结果：可信度为" + totalPoint + "%");

			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(mIntent, getTitle()));
		}
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

}
