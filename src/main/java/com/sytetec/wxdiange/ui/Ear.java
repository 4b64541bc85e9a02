/*
 * Identifies a song from the microphone with the Doreso SDK, then looks it up on Xiami and opens
 * the Delivery screen with it. Tapping the ear button toggles ear(): from the hold state it starts
 * a timed recognition and shrinks the button; while recording it cancels and grows the button
 * back. The SDK calls back with volume, which drives the button's alpha, and with a result or an
 * error; a result's first track becomes a Xiami search on its own thread. mState and mProcessing
 * are shared by the UI, SDK callbacks and that thread. The manager is created on the first resume,
 * and leaving the screen cancels any running recognition.
 */
package com.sytetec.wxdiange.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.common.Env;
import com.sytetec.wxdiange.R;
import com.sytetec.wxdiange.api.XiamiApi;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.widget.TipDialog;
import com.umeng.analytics.MobclickAgent;
import com.voicedragon.musicclient.DoresoListener;
import com.voicedragon.musicclient.DoresoManager;
import com.voicedragon.musicclient.DoresoMusicTrack;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ear extends Base implements View.OnClickListener, DoresoListener, Animation.AnimationListener{
	
	/**
	 * Created on the first onResume; stop and cancel touch it only while mProcessing is true,
	 * which needs a start made after it exists.
	 */
	private DoresoManager mDoresoManager;
	private File mSaveFile;
	private static final int STATE_HOLD = 0;
	private static final int STATE_RECORD = 1;
	private static final int STATE_SEARCH = 2;
	/**
	 * One of the STATE_ constants; written from the UI, SDK callbacks and the search thread, and
	 * read by ear() and onVolumeChanged.
	 */
	private int mState;
	/**
	 * True from a manager start until stop, cancel, onError or onFinish clears it; it blocks a
	 * second start and makes stop and cancel do nothing when idle.
	 */
	private boolean mProcessing;
	private View layout_anim;
	private ImageView iv_background;
	private ImageView iv_first;
	private ImageView iv_second;
	private ImageButton ibtn_ear;
	private ImageButton ibtn_ear_bg;
	private Animation anim_first;
	private Animation anim_second;
	private Animation anim_smaller;
	private Animation anim_larger;
	/**
	 * Recognition length in milliseconds (15 seconds), passed to setDuration.
	 */
	private long duration = 15 * 1000;
	/**
	 * Keeps animStart and animStop from restarting or re-cancelling the ring animations.
	 */
	private boolean isAnimation;
	private TipDialog mTipDialog;
	private boolean isInitialize;
	/**
	 * These two flags name the size animation in flight, so onAnimationEnd knows which final size
	 * to apply.
	 */
	private boolean isSmallerAnimation;
	private boolean isLargerAnimation;
	private TextView tv_text;
	private static final String DORESOKEY = "YOUR_DORESO_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ear);
		MobclickAgent.onError(this);
		layout_anim = findViewById(R.id.layout_anim);
		iv_background = (ImageView) findViewById(R.id.iv_background);
		iv_first = (ImageView) findViewById(R.id.iv_first);
		iv_second = (ImageView) findViewById(R.id.iv_second);
		ibtn_ear = (ImageButton) findViewById(R.id.ibtn_ear);
		ibtn_ear_bg = (ImageButton) findViewById(R.id.ibtn_ear_bg);
		tv_text = (TextView) findViewById(R.id.tv_text);
		// The background and both rings are squared to the screen width; the buttons are scaled
		// from DrawableSize values.
		Env.get().setViewSquareLength(iv_background, Env.get().getScreenWidth());
		Env.get().setViewSquareLength(iv_first, Env.get().getScreenWidth());
		Env.get().setViewSquareLength(iv_second, Env.get().getScreenWidth());
		Env.get().setViewSquareScaleLength(ibtn_ear, DrawableSize.ibtn_ear_width);
		Env.get().setViewSquareScaleLength(ibtn_ear_bg, DrawableSize.ibtn_ear_background_width);
		anim_first = AnimationUtils.loadAnimation(this, R.anim.ear_layer_first);
		anim_second = AnimationUtils.loadAnimation(this, R.anim.ear_layer_second);
		anim_smaller = AnimationUtils.loadAnimation(this, R.anim.ear_smaller);
		anim_larger = AnimationUtils.loadAnimation(this, R.anim.ear_larger);
		
		// Only the size animations report their end; the ring animations are attached to their
		// views and are driven by animStart and animStop.
		anim_smaller.setAnimationListener(this);
		anim_larger.setAnimationListener(this);
		
		anim_first.setInterpolator(new LinearInterpolator());
		anim_second.setInterpolator(new LinearInterpolator());
		anim_smaller.setInterpolator(new LinearInterpolator());
		anim_larger.setInterpolator(new LinearInterpolator());
		iv_first.setAnimation(anim_first);
		iv_second.setAnimation(anim_second);	
		ibtn_ear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_ear:
			ear();
			break;
		// The title bar's right button is wired to this listener in onResume.
		case R.id.ibtn_titlebar_right:
			showTip();
			break;
		}
	}

	@Override
	public void onError(int errorcode, String msg) {
		Log.v("onError", msg + "");
		// The session is cancelled on any error, but the UI is reset only when a session was
		// running.
		mDoresoManager.cancel();
		if (mProcessing) {
			mProcessing = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animStop();
					ibtn_ear.setAlpha(255);
					tv_text.setText(R.string.doreso_click_start);
					Env.get().setViewSquareScaleLength(ibtn_ear, DrawableSize.ibtn_ear_width);
					Env.get().setViewSquareScaleLength(ibtn_ear_bg, DrawableSize.ibtn_ear_background_width);
					tv_text.setText(R.string.msg_unknow);
				}
			});
		}
		mState = STATE_HOLD;
	}

	@Override
	public void onFinish(DoresoMusicTrack[] tracks) {
		// The search query is the first track's artist and name joined by a space, so artist "A"
		// and title "B" give "A B".
		mDoresoManager.stop();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				animStop();
				ibtn_ear.setAlpha(255);
				Env.get().setViewSquareScaleLength(ibtn_ear, DrawableSize.ibtn_ear_width);
				Env.get().setViewSquareScaleLength(ibtn_ear_bg, DrawableSize.ibtn_ear_background_width);
				Toast.makeText(Ear.this, getString(R.string.msg_search), Toast.LENGTH_SHORT).show();
			}
		});
		searchXiami(tracks[0].getArtist() + " " + tracks[0].getName());
		mProcessing = false;
	}

	@Override
	public void onRecordEnd() {
		mDoresoManager.stop();
	}

	@Override
	public void onVolumeChanged(double volume) {
		// Maps volume 0.4..0.9 linearly onto alpha 0..255
		double d = (volume - 0.4) * 2;
		if (d < 0) {
			d = 0;
		}
		final int alpha = (int) (255 * (d > 1 ? 1 : d));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The alpha is applied only while recording, so a late callback cannot dim the
				// button after stop has set it back to 255.
				if (mState == STATE_RECORD) {
					ibtn_ear.setAlpha(alpha);
				}
			}
		});
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both buttons share one Animation object; the flag is cleared on the first end, so the
		// layout size is set once and matches where the shrink or grow ended.
		if(isSmallerAnimation){
			ibtn_ear.clearAnimation();
			ibtn_ear_bg.clearAnimation();
			isSmallerAnimation = false;
			Env.get().setViewSquareScaleLength(ibtn_ear, DrawableSize.ibtn_ear_small_width);
			Env.get().setViewSquareScaleLength(ibtn_ear_bg, DrawableSize.ibtn_ear_background_small_width);
		}
		if(isLargerAnimation){
			ibtn_ear.clearAnimation();
			ibtn_ear_bg.clearAnimation();
			isLargerAnimation = false;
			Env.get().setViewSquareScaleLength(ibtn_ear, DrawableSize.ibtn_ear_width);
			Env.get().setViewSquareScaleLength(ibtn_ear_bg, DrawableSize.ibtn_ear_background_width);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(!isInitialize ){
			isInitialize = true;
			initTitleBarTitle(getString(R.string.title_ear));
			initTitleBarLeft(IBTN_TYPE.IBTN_BACK,null);
			initTitleBarRight(IBTN_TYPE.IBTN_TIP, this);
			mDoresoManager = new DoresoManager(this, DORESOKEY);
			mDoresoManager.setListener(this);
			mDoresoManager.setDuration(duration);
			// The ear-tip flag is set once the tip dialog has been acknowledged; until then the
			// tip is shown instead of listening straight away.
			if (MyEnv.get().getEarTip()) {
				ear();
			} else {
				showTip();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Leaving the screen cancels any running recognition and returns to the hold state.
		stop();
	}

	/**
	 * In the search state neither branch runs, so taps are ignored until the Xiami lookup
	 * finishes.
	 */
	private void ear() {
		if (mState == STATE_HOLD) {
			start();
			animStart();
			tv_text.setText(R.string.doreso_identifing);
			ibtn_ear.clearAnimation();
			ibtn_ear_bg.clearAnimation();
			
			isSmallerAnimation = true;
			isLargerAnimation = false;
			ibtn_ear.startAnimation(anim_smaller);
			ibtn_ear_bg.startAnimation(anim_smaller);
			
		} else if (mState == STATE_RECORD) {
			stop();
		}
	}

	public void start() {
		if (!mProcessing) {
			mState = STATE_RECORD;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ibtn_ear.setAlpha(0);
				}
			});
			// Each session records to a new .pcm file named by the current time in milliseconds,
			// under "doresosdk" in external storage.
			mSaveFile = new File(Environment.getExternalStorageDirectory(), "/doresosdk/" + System.currentTimeMillis()
					+ ".pcm");
			mDoresoManager.start(mSaveFile);
			mProcessing = true;
		}
	}

	/**
	 * Unlike cancel, this also resets the UI and plays the grow animation; both leave the state at
	 * hold.
	 */
	protected void stop() {
		if (mProcessing) {
			mDoresoManager.cancel();
			mProcessing = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animStop();
					ibtn_ear.setAlpha(255);
					tv_text.setText(R.string.doreso_click_start);
					ibtn_ear.clearAnimation();
					ibtn_ear_bg.clearAnimation();
					isSmallerAnimation = false;
					isLargerAnimation = true;
					ibtn_ear.startAnimation(anim_larger);
					ibtn_ear_bg.startAnimation(anim_larger);
				}
			});
		}
		mState = STATE_HOLD;
	}

	protected void cancel() {
		if (mProcessing) {
			mDoresoManager.cancel();
			mProcessing = false;
		}
		mState = STATE_HOLD;
	}

	protected void startRecord() {
		if (!mProcessing) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mSaveFile = new File(Environment.getExternalStorageDirectory(), "/doresosdk/" + System.currentTimeMillis()
					+ ".pcm");
			mDoresoManager.startRecord(mSaveFile);
			mProcessing = true;
		}
	}

	/**
	 * Recognizes the file from the last startRecord, so that call must come first.
	 */
	protected void startRecognize() {
		if (!mProcessing) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mDoresoManager.startRecognize(mSaveFile);
			mProcessing = true;
		}
	}
	
	protected void animStart() {
		if (!isAnimation) {
			isAnimation = true;
			anim_first.start();
			anim_second.start();
			layout_anim.setVisibility(View.VISIBLE);
		}
	}

	protected void animStop() {
		if (isAnimation) {
			isAnimation = false;
			anim_first.cancel();
			anim_second.cancel();
			layout_anim.setVisibility(View.INVISIBLE);
		}
	}

	protected void showTip() {
		// The dialog is built once and reused on later calls.
		if (mTipDialog == null) {
			mTipDialog = new TipDialog(this);
			mTipDialog.setOnCustomClickListener(new TipDialog.OnCustomClickListener() {
				@Override
				public void onClick(View view) {
					// Only the first acknowledgement sets the flag and starts listening; after
					// that the listener does nothing.
					if (!MyEnv.get().getEarTip()) {
						MyEnv.get().setEarTip(true);
						ear();
					}
				}
			});
			mTipDialog.setTipId(R.string.doreso_tip).setTitleId(R.string.app_name).setWidth(Env.get().getScreenWidth() - Env.get().getScaleLength(DrawableSize.dialog_tip_padding));
		}
		mTipDialog.show();
	}

	protected void searchXiami(final String search) {
		Thread thread = new Thread() {
			public void run() {
				try {
					// Setting the search state makes ear() ignore taps while the lookup runs.
					mState = STATE_SEARCH;
					JSONArray result = XiamiApi.search(search, 1);
					if (result != null && result.length() > 0) {
						final JSONObject data = result.getJSONObject(0); 
						// Every value of the first result is URL-decoded as UTF-8 in place before
						// its "song_id" is used.
						Iterator<String> it = data.keys();
						while(it.hasNext()){
							String key = it.next();
							data.put(key, URLDecoder.decode(data.getString(key),"UTF-8"));
						}
						// The play URL found for the song is stored as "url", and the whole object
						// goes to Delivery as a JSON string in the "song" extra.
						String url = XiamiApi.findUrl(data.getString("song_id"));
						data.put("url", url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(Ear.this, Delivery.class);
								intent.putExtra("song", data.toString());
								startActivity(intent);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Ear.this, getString(R.string.msg_unknow), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Whether the lookup worked, found nothing or threw, the state returns to hold
					// and the rings stop.
					mState = STATE_HOLD;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							animStop();
							isAnimation = false;
							tv_text.setText(R.string.doreso_click_start);
						}
					});
				}
			};
		};
		thread.start();

	}

}
