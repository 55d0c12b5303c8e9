package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Stand-in for the QR-scan camera (ZXing client's CameraManager). The camera is a device, so the preview frame is a
 * picture file instead: openDriver reads the picture whose path is the system property qr.picture (a setting, e.g.
 * -Dqr.picture=/path/code.png or System.setProperty("qr.picture", path)), and throws IOException when it is unset or
 * cannot be read as an image. CaptureActivityHandler decodes that frame.
 */
public final class CameraManager {
	public static final String PROP_PICTURE = "qr.picture";
	private static CameraManager s_cameraManager;
	private Bitmap m_bmpFrame;

	public static void init(Context context) {
		if (s_cameraManager == null) {
			s_cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return s_cameraManager;
	}

	public void openDriver(SurfaceHolder holder, RelativeLayout layout) throws IOException {
		String strPath = System.getProperty(PROP_PICTURE);
		if (strPath == null) {
			throw new IOException("no picture: system property " + PROP_PICTURE + " is not set");
		}
		Bitmap bmp = BitmapFactory.decodeFile(strPath);
		if (bmp == null) {
			throw new IOException("cannot read picture " + strPath);
		}
		m_bmpFrame = bmp;
	}

	public void closeDriver() {
		m_bmpFrame = null;
	}

	public Bitmap getFrame() {
		return m_bmpFrame;
	}
}
