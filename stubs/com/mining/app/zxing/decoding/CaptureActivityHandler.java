package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmemex.MaMipcaCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decode handler of the scan screen (ZXing client's CaptureActivityHandler) over the frame of the CameraManager
 * stand-in: each restartPreviewAndDecode decodes the frame once with zxing's MultiFormatReader and hands a found code
 * to the activity's handleDecode(Result, Bitmap). A frame without a code is left until the next restart, since the
 * picture does not change as a live preview would.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int MSG_DECODE = 1;
	private final MaMipcaCaptureActivity m_activity;
	private final MultiFormatReader m_reader = new MultiFormatReader();
	private boolean m_bQuit;

	public CaptureActivityHandler(MaMipcaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		m_activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		m_reader.setHints(hints);
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap bmp = CameraManager.get().getFrame();
		if (msg.what != MSG_DECODE || m_bQuit || bmp == null) {
			return;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		Result result;
		try {
			result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (ReaderException e) {
			return;
		} finally {
			m_reader.reset();
		}
		m_activity.handleDecode(result, bmp);
	}

	public void restartPreviewAndDecode() {
		if (!m_bQuit && !hasMessages(MSG_DECODE)) {
			sendEmptyMessage(MSG_DECODE);
			m_activity.drawViewfinder();
		}
	}

	public void quitSynchronously() {
		m_bQuit = true;
		removeMessages(MSG_DECODE);
	}
}
