/*
 * Draws a thermometer-style gauge whose overlay height tracks an integer temperature. init decodes
 * four bitmaps, places the colour strip and allocates one offscreen bitmap sized for the gauge,
 * the number text and a symbol image. Each onDraw rebuilds that bitmap, scales it to the view
 * width and paints it. setTemperature and vertical drags both change m_clipY and m_temperature
 * together and then request a redraw. So init must run before any draw.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belmemex.R;
import com.tech.util.LogUtil;

public class MometerView extends View {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Shown value, kept consistent with m_clipY through the same linear mapping of 10..100 onto
	 * the fill height.
	 */
	private int m_temperature = 24;

	private Bitmap m_move;
	private Bitmap m_color;
	private Bitmap m_light;
	private Bitmap m_fuhao;

	private int m_colorX;
	private int m_colorY;
	/**
	 * m_clipY is how many pixels of m_move, counted from its top, are drawn over the colour strip.
	 * A higher temperature gives a smaller value, so more of the strip shows; 100 degrees gives 0.
	 */
	private int m_clipX;
	private int m_clipY;

	private int m_width;
	private int m_height;
	private int m_keduHeight;

	private Paint m_paint;
	private Context m_context;

	int m_nMaxWidth;
	int m_nMaxHeight;
	private Canvas m_Canvas = null;
	private Bitmap m_bmpCanvas;

	public MometerView(Context context) {
		super(context);
		m_context = context;
		init();
	}

	public MometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init();
	}

	private void init() {
		m_move = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_blue);
		m_color = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_color);
		m_light = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_light);
		m_fuhao = BitmapFactory.decodeResource(getResources(), R.drawable.mometer_fuhao);

		m_width = m_light.getWidth();
		m_height = m_light.getHeight();
		Log.d(TAG, "move  size = " + m_move.getWidth() + " , " + m_move.getHeight());
		LogUtil.d("light size = " + m_width + " , " + m_height);

		// The strip is inset one eighth of the highlight width from the left and a quarter of the
		// vertical slack from the top. For example, a 80x240 highlight with a 200 px strip gives x
		// = 10 and y = 10.
		m_colorX = m_width / 8;
		m_colorY = (m_height - m_color.getHeight()) / 4;
		LogUtil.d("colorXY = " + m_colorX + " , " + m_colorY);

		m_clipX = m_colorX + m_move.getWidth();
		m_clipY = m_colorY + m_move.getHeight();
		// The clip height below the top of the fill image is the fill height minus
		// (temperature - 10) / 90 of that height, in integer math. With a 180 px fill and 24
		// degrees this gives 180 - 14 * 180 / 90 = 152.
		m_clipY = m_move.getHeight() - (m_temperature - 10) * m_move.getHeight() / 90;
		LogUtil.d("clipXY = " + m_clipX + " , " + m_clipY);

		// The text is a third of the gauge width tall. The offscreen width leaves two text-size
		// widths plus the symbol to the right of the gauge: with a 90 px gauge that is 90 + 60 +
		// symbol width.
		int textSize = m_width / 3;
		m_paint = new Paint();
		m_paint.setColor(0xFF555555);
		m_paint.setTextSize(textSize);
		m_paint.setAntiAlias(true);

		m_nMaxWidth = m_light.getWidth() + (textSize * 2) + m_fuhao.getWidth();
		m_nMaxHeight = m_light.getHeight();

		m_bmpCanvas = Bitmap.createBitmap(m_nMaxWidth, m_nMaxHeight, Bitmap.Config.ARGB_8888);
		m_Canvas = new Canvas();
		m_Canvas.setBitmap(m_bmpCanvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// CLEAR mode wipes the reused offscreen bitmap to transparent, so the previous frame
		// cannot show through.
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		m_Canvas.drawPaint(p);

		m_Canvas.drawBitmap(m_color, m_colorX, m_colorY, m_paint);

		// save/restore keeps the clip limited to the overlay draw.
		m_Canvas.save();
		m_Canvas.clipRect(m_colorX, m_colorY, m_clipX, m_colorY + m_clipY);
		m_Canvas.drawBitmap(m_move, m_colorX, m_colorY, m_paint);
		m_Canvas.restore();

		m_Canvas.clipRect(0, 0, m_nMaxWidth, m_nMaxHeight);
		m_Canvas.drawBitmap(m_light, m_colorX, m_colorY, m_paint);

		// The number starts just right of the highlight image, with its baseline at half the
		// highlight height; the symbol is right-aligned and vertically centred on that same line.
		m_Canvas.drawText(String.valueOf(m_temperature), m_light.getWidth(), (int) (m_light.getHeight() >> 1), m_paint);
		m_Canvas.drawBitmap(m_fuhao, m_nMaxWidth - m_fuhao.getWidth(),
				(int) (m_light.getHeight() >> 1) - (int) (m_fuhao.getHeight() >> 1), m_paint);

		// Scaling is uniform, so the height follows the width ratio. The scaled copy is recycled
		// right after drawing because a new one is made every frame.
		Bitmap bmp = resizeBitmap(m_bmpCanvas, this.getWidth());
		canvas.drawBitmap(bmp, 0, 0, m_paint);
		bmp.recycle();
	}

	/**
	 * Only values strictly between 10 and 100 are accepted; others are ignored. With a 180 px
	 * fill, 55 gives 180 - 45 * 180 / 90 = 90.
	 */
	public void setTemperature(int temperature){
		if(temperature > 10 && temperature < 100){
			this.m_temperature = temperature;
			m_clipY = m_move.getHeight() - (m_temperature -10)*m_move.getHeight()/90;
			postInvalidate();
		}
	}
	/**
	 * Y of the previous touch event, used to tell drag direction.
	 */
	float yPoint = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// 单点触摸按下动作
		case MotionEvent.ACTION_DOWN:
			yPoint = event.getY();
			break;

		// Each MOVE steps m_clipY by exactly one pixel, whatever the distance moved; an upward
		// drag (smaller y) lowers it. Temperature is derived back as (h - clip) * 90 / h + 10, so
		// with h = 180 and clip 151 it is 29 * 90 / 180 + 10 = 24.
		case MotionEvent.ACTION_MOVE:
			Log.d("MotionEvent", "event = MotionEvent.ACTION_MOVE");
			float y = event.getY();
			float bottom = m_move.getHeight();
			if (y < yPoint) {
				if (m_clipY > 0) {
					m_clipY--;
					LogUtil.d("clip+Y = " + m_clipY + " , " + bottom);
					m_temperature =	 m_move.getHeight() - m_clipY;
					m_temperature *= 90;
					m_temperature /=m_move.getHeight();
					m_temperature +=10;
					postInvalidate();
				}
			} else {
				// The bounds keep m_clipY within 0..fill height, which keeps the derived
				// temperature within 10..100.
				if (m_clipY < m_move.getHeight()) {
					m_clipY++;
					LogUtil.d("clip+Y = " + m_clipY + " , " + bottom);
					m_temperature =	 m_move.getHeight() - m_clipY;
					m_temperature *= 90;
					m_temperature /=m_move.getHeight();
					m_temperature +=10;
					postInvalidate();
				}
			}
			yPoint = y;
			break;
		default:
			break;
		}

		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	/**
	 * Scales uniformly so the result is maxEdge wide. For example, 300 px to 600 gives a factor of
	 * 2, which also doubles the height. A null input is returned as is.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxEdge) {
		if (bitmap != null) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			int width = maxEdge;
			float scale = (float)width /(float)bitmapWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,matrix,true);
			return bitmap;
		} else
			return bitmap;
	}
}
