/*
 * Runs a camera QR-code scanner that turns a scanned JSON payload into a device ID and password.
 * The camera opens once a surface exists: onResume opens it directly if surfaceCreated already set
 * m_bIshasSurface, otherwise it waits for that callback, and initCamera then creates the decode
 * handler whose results arrive in handleDecode. The "addDevice" action routes the code to the
 * Wi-Fi input screen, while other launches show an editable password dialog that returns the
 * result to the caller or opens account creation. The cancel buttons and the wrong-code dialog
 * resume scanning through m_handler, and onPause stops the handler and closes the camera.
 */
package com.belmemex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * Initial the camera
 * 
 * 
 */

public class MaMipcaCaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Used both as the log tag and as the tag of the wake lock created in onResume.
	 */
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Null until initCamera opens the camera, and reset to null in onPause so the next initCamera
	 * builds a fresh handler after resume.
	 */
	private CaptureActivityHandler m_handler;
	private ViewfinderView m_viewfinderView = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
	 * camera at once or must wait for the surface callback.
	 */
	private boolean m_bIshasSurface;
	/**
	 * This field and m_strCharacterSet are passed to CaptureActivityHandler, and the only
	 * assignment either gets in this class is null, in onResume.
	 */
	private Vector<BarcodeFormat> m_vecDecodeFormats;
	private String m_strCharacterSet;
	private InactivityTimer m_inactivityTimer;
	private MediaPlayer m_mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is not in normal mode, which also keeps initBeepSound
	 * from creating a player.
	 */
	private boolean m_bIsplayBeep;
	/**
	 * Applied to both left and right channels, on the MediaPlayer scale of 0.0 to 1.0.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean m_bIsVibrate;
	/**
	 * Value of the "addDevice" extra; if it ends with "addDevice", handleDecode takes the Wi-Fi
	 * setup path, otherwise, including when the extra is absent, the password dialog path.
	 */
	private String m_strActionString = "";
	/**
	 * Compared with the FROM_ACTIVITY extra: ACTIVITY_ADD_IPC makes the password dialog return its
	 * result to the caller, any other value opens MaCreateActivity.
	 */
	public static final int ACTIVITY_CREATE_ACCOUNT = 0;
	public static final int ACTIVITY_ADD_IPC = 1;
	/**
	 * ACCOUNT_TYPE and ACCOUNT_EDIT extras, passed on unchanged to MaCreateActivity.
	 */
	private int m_s32Type;
	private int m_s32Id;
	private LinearLayout m_layoutImage;
	private ImageView m_image;
	private TextView m_tvId;
	private TextView m_tvPsw;
	private String m_strCode;
	/**
	 * ID and default password from the last scan on the non-addDevice path; the two-argument
	 * showSureDialog reads these fields.
	 */
	private String m_strId;
	private String m_strPsw;

	private int m_s32ActivityFrom;
	/**
	 * Set true in onResume; onPause closes the camera driver only when it is set, so only after
	 * onResume has run.
	 */
	private boolean m_bIsOk;
	/**
	 * Passed to CameraManager.openDriver together with the surface holder.
	 */
	private RelativeLayout m_layoutCamera;

	/** 点击事件 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Leaves with the same slide animation used for the hardware back key in
				// onKeyDown.
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_retry:
				// Retry resumes scanning and hides layout_image again.
				m_handler.restartPreviewAndDecode();
				m_layoutImage.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		Intent mIntent = getIntent();
		if (mIntent.hasExtra("addDevice")) {
			m_strActionString = mIntent.getStringExtra("addDevice");
		}
		// Missing extras default to 0, which equals ACTIVITY_CREATE_ACCOUNT for FROM_ACTIVITY.
		m_s32Type = mIntent.getIntExtra("ACCOUNT_TYPE", 0);
		m_s32Id = mIntent.getIntExtra("ACCOUNT_EDIT", 0);
		m_s32ActivityFrom = mIntent.getIntExtra("FROM_ACTIVITY", 0);

		// 保持Activity处于唤醒状态
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_ma_capture);
		m_layoutImage = (LinearLayout) findViewById(R.id.layout_image);
		m_image = (ImageView) findViewById(R.id.iv_image);
		m_layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);
		ViewUtil.setViewListenerEx(this, R.id.btn_back,m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_retry,m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure,m_clickListener);

		m_bIshasSurface = false;
		m_bIsOk = false;
		// Must run before any surface callback reaches initCamera, which goes through
		// CameraManager.get().
		CameraManager.init(getApplication());
		m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		m_tvId = (TextView) findViewById(R.id.tv_id);
		m_tvPsw = (TextView) findViewById(R.id.tv_psw);
		// Created once per activity, notified of each decode in handleDecode and shut down in
		// onDestroy.
		m_inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts, so holding the back key does not call finish
		// repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return false;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("onResume()");

		// 保持Activity处于唤醒状态
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A new wake lock is created on every resume and released in onPause; together with
		// FLAG_KEEP_SCREEN_ON it keeps the screen lit while scanning.
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE,
				TAG);
		if (m_wakeLock != null && !m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		// With a surface already present the camera opens now; otherwise the activity waits for
		// surfaceCreated, which calls initCamera.
		if (m_bIshasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		m_vecDecodeFormats = null;
		m_strCharacterSet = null;

		m_bIsplayBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes both turn the beep off; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			m_bIsplayBeep = false;
		}
		initBeepSound();
		m_bIsVibrate = true;
		m_bIsOk = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the handler before the camera driver is closed, and drops it so initCamera creates
		// a new one on resume.
		if (m_handler != null) {
			m_handler.quitSynchronously();
			m_handler = null;
		}
		if( m_bIsOk ){
			CameraManager.get().closeDriver();
		}
		if( m_wakeLock != null && m_wakeLock.isHeld()){
			m_wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		m_inactivityTimer.shutdown();
		// The beep player is released here rather than in onPause, so it is reused across resumes;
		// initBeepSound builds one only while it is null.
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 处理扫描结果
	 * 
	 * @param result
	 * @param bitmap
	 */
	public void handleDecode(Result result, Bitmap bitmap) {
		// Feedback is given before the payload is checked, so an unusable code still beeps and
		// vibrates.
		m_inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		Log.i(TAG, "resultString = " + resultString);

		m_image.setImageBitmap(bitmap);
		
		// Both branches parse the text as a JSON object and prefer the P2PID keys over the short S
		// keys; fastjson getString returns null for a missing key, so an object with neither falls
		// through to the wrong-code dialog.
		if (m_strActionString.endsWith("addDevice")) {
			JSONObject json = parseJson(resultString);
			if (null == json) {
				showWrongDialog();
				return;
			}
			if( null != json.getString("P2PID")){
				// All three values go straight to the dialog; for example
				// {"S":"A1","P":"p","U":"u"} calls showSureDialog("A1", "p", "u"), and a missing
				// DefUser or U arrives as null.
				showSureDialog(json.getString("P2PID"), json.getString("DefPwd"), json.getString("DefUser"));
			}
			else if( null != json.getString("S")){
				showSureDialog(json.getString("S"), json.getString("P"), json.getString("U"));
			}
			else {
				showWrongDialog();
			}
		} else {
			JSONObject json = parseJson(resultString);
			if (null == json) {
				showWrongDialog();
				return;
			}
			if( null != json.getString("P2PID")){
				// Only ID and password are kept here, in fields, for the dialog that lets the user
				// edit the password.
				m_strId = json.getString("P2PID");
				m_strPsw = json.getString("DefPwd");
			}
			else if( null != json.getString("S")){
				m_strId = json.getString("S");
				m_strPsw = json.getString("P");
			}
			else {
				showWrongDialog();
				return;
			}
			// This dialog reads the m_strId and m_strPsw fields, not its arguments. If neither key
			// matched, the wrong-code dialog is shown instead.
			showSureDialog(m_strId, m_strPsw);
		}
	}

	/**
	 * Returns null instead of throwing when parsing fails, so a non-JSON code shows the wrong-code
	 * dialog.
	 */
	private JSONObject parseJson(String text) {
		try {
			return JSON.parseObject(text);
		} catch (RuntimeException e) {
			return null;
		}
	}
	/**
	 * Held between onResume and onPause.
	 */
	private PowerManager.WakeLock m_wakeLock;

	private void showSureDialog(final String did, final String psw,
			final String username) {
		// Confirmation for the addDevice path: the button in the negative slot, labelled all_sure,
		// opens MaInputWifiActivity with ID, password and user name and finishes this screen,
		// while the one labelled all_cancel resumes scanning.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_prompt);
		customBuilder.setMessage("ID: " + did);

		customBuilder.setNegativeButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(MaMipcaCaptureActivity.this,
								MaInputWifiActivity.class);
						intent.putExtra("IT_DID", did);
						intent.putExtra("PSW", psw);
						intent.putExtra("USERNAME", username);
						startActivity(intent);
						finish();
					}
				});

		customBuilder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});

		customBuilder.create().show();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		LogUtil.d("initCamera");
		// The decode handler is created only after openDriver succeeds. An IOException returns
		// silently with no handler, and any RuntimeException is shown as a camera permission
		// prompt; an existing handler is kept, so repeated calls never create a second one.
		try {
			CameraManager.get().openDriver(surfaceHolder,m_layoutCamera);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setTitle(R.string.camera_permissions_prompt);
			customBuilder
					.setMessage(R.string.all_permissions_prompt_content);
			customBuilder.setNegativeButton(R.string.all_decided,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			customBuilder.create().show();
			return;
		}
		if (m_handler == null) {
			m_handler = new CaptureActivityHandler(this, m_vecDecodeFormats,
					m_strCharacterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated callback from opening the camera twice before
		// surfaceDestroyed.
		if (!m_bIshasSurface) {
			m_bIshasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera itself is closed in onPause.
		m_bIshasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return m_viewfinderView;
	}

	public Handler getHandler() {
		// Null before initCamera succeeds and after onPause.
		return m_handler;
	}

	public void drawViewfinder() {
		// Does nothing if the viewfinder view was not found in the layout.
		if (m_viewfinderView != null) {
			m_viewfinderView.drawViewfinder();
		}
	}

	private void initBeepSound() {
		// Builds the beep player only once. The raw resource is handed over by descriptor, offset
		// and length, the descriptor is then closed and the player prepared synchronously; an
		// IOException leaves m_mediaPlayer null, which silently disables the beep.
		if (m_bIsplayBeep && m_mediaPlayer == null) {
			// Lets the hardware volume keys adjust the music stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				m_mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				m_mediaPlayer.prepare();
			} catch (IOException e) {
				m_mediaPlayer = null;
			}
		}
	}

	/**
	 * 震动与声音
	 */
	public static final long VIBRATE_DURATION = 200L;

	private void playBeepSoundAndVibrate() {
		// Also needs a player, which is missing when loading failed or the ringer was not normal
		// when the player was first built.
		if (m_bIsplayBeep && m_mediaPlayer != null) {
			m_mediaPlayer.start();
		}
		if (m_bIsVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms on each decode.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/** 指示二维码用途的对话框 */
	public void showCameraDialog() {

		// Informational only: its single button just dismisses, and scanning is not restarted.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.all_prompt);
		customBuilder.setMessage(this
				.getString(R.string.capture_scan_tips_dialog));

		customBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		customBuilder.create().show();
	}

	/** 确认添加设备对话框 */
	public void showSureDialog(final String did, final String psw) {

		// Used on the non-addDevice path; ID and initial password come from m_strId and m_strPsw,
		// and the checkbox switches the password field between masked and visible text.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.capture_scan_sure_add);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_scan_result_device, null);

		final TextView tv_id = ((TextView)layout.findViewById(R.id.tv_deviceId));
		tv_id.setText("ID : " + m_strId);
		final EditText m_etPsw =(EditText) layout.findViewById(R.id.m_etPsw);
		m_etPsw.setText(m_strPsw);
		m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		final CheckBox cb_showPsw =(CheckBox) layout.findViewById(R.id.cb_showPsw);
		cb_showPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean arg1) {
				if( arg1 ){
					m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT
							|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		customBuilder.setView(layout);

		customBuilder.setNegativeButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {				//继续添加 
						dialog.cancel();
						// The password sent is the field's text at confirmation, so user edits
						// replace the scanned one. From ACTIVITY_ADD_IPC the ID and password go
						// back to the caller as RESULT_OK; any other origin opens MaCreateActivity
						// with the account type and edit id received in onCreate.
						if (m_s32ActivityFrom == MaMipcaCaptureActivity.ACTIVITY_ADD_IPC) {
							Intent intent_A = new Intent();
							intent_A.putExtra("IT_DID", m_strId);
							intent_A.putExtra("PSW", m_etPsw.getText().toString());
							setResult(RESULT_OK, intent_A);
							finish();
						} else {
							Intent intent_B = new Intent(
									MaMipcaCaptureActivity.this,
									MaCreateActivity.class);
							intent_B.putExtra("IT_DID", m_strId);
							intent_B.putExtra("PSW", m_etPsw.getText().toString());
							intent_B.putExtra("ACCOUNT_TYPE", m_s32Type);
							intent_B.putExtra("ACCOUNT_EDIT", m_s32Id);
							startActivity(intent_B);
							finish();
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_right_out);
						}
					}
				});

		customBuilder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel keeps this screen open and resumes scanning.
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});
		customBuilder.create().show();
	}

	/** 二维码数据错误对话框 */
	public void showWrongDialog() {

		// Shown for codes that do not parse or lack an ID key; confirming resumes scanning for
		// another attempt.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		LayoutInflater mInflater = LayoutInflater.from(this);
		String strTitile = mInflater.getContext().getString(
				R.string.capture_scan_wrong);
		customBuilder.setTitle(strTitile);
		customBuilder.setMessage(this
				.getString(R.string.capture_scan_wrong_tips));

		customBuilder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_handler.restartPreviewAndDecode();
						dialog.cancel();
					}
				});
		customBuilder.create().show();
	}
}
