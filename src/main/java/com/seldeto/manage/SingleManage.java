/*
 * Grabs one still image from a device's live stream through a native video player handle. The
 * constructor binds the player to this object's callback and to the shared network core, and it
 * loads a background picture as a placeholder. setNetInfo picks the device and play starts the
 * real-time stream once. VSCallBack gathers the width and height, turns the first full frame into
 * a bitmap, stops the stream and notifies the handler. refresh re-arms play, and destroy releases
 * the handle.
 */
package com.seldeto.manage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldeto.api.NetCore;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SingleManage {
	private final String TAG = "Manage_" + getClass().getSimpleName();
	
	private CallBackListener m_onViewCallbackListener = null;
	Handler m_handlerActivity;
	private StructNetInfo m_stNetInfo;
	
	private Bitmap m_bmpImage = null;
	Drawable m_drawable = null;
	
	private boolean m_isFirst = true;
	private int m_s32Width = 0;
	private int m_s32Height = 0;
	
	/**
	 * The handle is opened during field initialisation, before the constructor body runs, so the
	 * callback and network binding below already have a handle.
	 */
	private long m_s64VideoPlayer = NetCore.VPOpenHandle(5);
	
	public SingleManage(){
		NetCore.VPSetCallBack(m_s64VideoPlayer, this);
		NetCore.VPSetNetManageAll(m_s64VideoPlayer, NetManageAll.getSingleton().getManageAll());
		InputStream bgStream = MaApplication.getContext().getResources().openRawResource(R.drawable.all_video_bg);
		try {
			m_bmpImage = BitmapFactory.decodeStream(bgStream);
		} finally {
			try {
				bgStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		m_drawable = new BitmapDrawable(m_bmpImage);
		m_stNetInfo = new StructNetInfo();
	}
	
	public void setHandle(Handler handler){
		m_handlerActivity = handler;
	}
	
    public void setOnViewCallbackListener(CallBackListener backListener){
    	m_onViewCallbackListener = backListener;
    }
    
	public void setNetInfo(StructP2pDevInfo stID){
		m_stNetInfo.setDid(stID.getDid());
		m_stNetInfo.setType(3);
		m_stNetInfo.setCh(0);
		try {
			ByteArrayOutputStream byteArrayOutputStream = m_stNetInfo.getByteArrayOutputStream();
			// The device is sent to the player as the serialized bytes of the net info, with type
			// 3 and channel 0. A serialization error is only printed, and the player keeps its
			// earlier settings.
			NetCore.VPSetNetInfo(m_s64VideoPlayer, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public StructNetInfo getNetInfo(){
		return m_stNetInfo;
	}
	
	public Bitmap getBitmap(){
		return m_bmpImage;
	}
	
	public Drawable getDrawable(){
		return m_drawable;
	}
	
	/**
	 * m_isFirst makes play a one-shot: repeated calls do nothing until refresh is called. A handle
	 * zeroed by destroy is only logged.
	 */
	public void play(){
		if(m_isFirst){
			m_isFirst = false;
			if(m_s64VideoPlayer != 0){
				NetCore.VPStartPlayReal(m_s64VideoPlayer);
			}else{
				Log.i(TAG, "m_s64VideoPlayer == 0");
			}
		}
	}
	
	public void refresh(){
		m_isFirst = true;
	}

	// 8: frame width, 9: frame height (little-endian 16 bit), 1: ARGB frame data
	public void VSCallBack(int s32Infotype, byte[] s8Info){
		if(8 == s32Infotype){
			if(s8Info == null || s8Info.length < 2){
				return;
			}
			// For example, the bytes 0x80, 0x02 give 2 * 256 + 128 = 640.
			m_s32Width = (s8Info[1] & 0x000000ff) * 256 + (s8Info[0] & 0x000000ff);
		}else if(9 == s32Infotype){
			if(s8Info == null || s8Info.length < 2){
				return;
			}
			m_s32Height = (s8Info[1] & 0x000000ff) * 256 + (s8Info[0] & 0x000000ff);
		}else if(s32Infotype == 1){
			// A frame is accepted only once both sizes are known and it holds 4 bytes per pixel.
			// For 640 by 480 that is 1,228,800 bytes. The long cast keeps the product from
			// overflowing int.
			if(m_s32Width <= 0 || m_s32Height <= 0 || s8Info == null
					|| s8Info.length < (long) m_s32Width * m_s32Height * 4){
				Log.i(TAG, "VSCallBack frame size mismatch");
				return;
			}
			m_bmpImage = Bitmap.createBitmap(m_s32Width, m_s32Height, Bitmap.Config.ARGB_8888);
        	ByteBuffer buffer = ByteBuffer.wrap(s8Info);
        	m_bmpImage.copyPixelsFromBuffer(buffer);
			m_drawable = new BitmapDrawable(m_bmpImage);
			// The stream stops after the first accepted frame, so each play yields one snapshot.
			// setHandle must have been called first, because the message goes to that handler.
			NetCore.VPStopPlayReal(m_s64VideoPlayer);
			
			Message msg = new Message();
			msg.what = 514;
			m_handlerActivity.sendMessage(msg);
			
			Log.d(TAG, "VSCallBack finish");
		}
	}

	public void destroy(){
		Log.d(TAG, "destroy");
		NetCore.VPStopPlayReal(m_s64VideoPlayer);
		NetCore.VPCloseHandle(m_s64VideoPlayer);
		// Zeroing the handle makes a later play log the zero handle instead of calling into the
		// closed player.
		m_s64VideoPlayer = 0;
		Log.d(TAG, "destroy finish");
	}
}
