/*
 * Hosts a SlideView used as a slide-to-unlock control. When the slide finishes, it hides the
 * slider, broadcasts "anim_passwork_box_start" and resets the slider. It shows the slider again
 * when a broadcast arrives with action and "data" extra "anim_passwork_box_end". The receiver is
 * registered in onResume and unregistered in onPause, so it only listens while the fragment is
 * resumed.
 */
package com.miviza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmemex.R;
import com.tech.util.LogUtil;
import com.view.SlideView;

public class FragmentSlide extends Fragment {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	public static final int CMD_AUDIO = 0;
	public static final int CMD_TALKBACK = 1;
	
	private View m_view;
	private OnClickListener m_onClickListener;
	
	private String m_strDid;
	private SlideView m_slideView;
	private BroadcastReceiverEnd m_receiver;
	
    public void setOnClickListener(OnClickListener onClickListener){
    	this.m_onClickListener = onClickListener;
    }
    public interface OnClickListener{
    	boolean onClickCmd(int nCmd);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.fragment_slide, null);
		m_slideView = (SlideView) m_view.findViewById(R.id.sv_lock);
		m_slideView.setOnSlideListener(new SlideListener());

		return m_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override  
    public void onResume() {    
        super.onResume();  
        LogUtil.d("onResume()");
        // A new receiver is made on each resume, and onPause unregisters that same instance, so
        // the two methods must stay paired.
        m_receiver = new BroadcastReceiverEnd();
		IntentFilter filter =new IntentFilter("anim_passwork_box_end");  
		this.getActivity().registerReceiver(m_receiver, filter);
    }  
	@Override
	public void onPause() {
		LogUtil.d("onPause()");
		this.getActivity().unregisterReceiver(m_receiver);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	

	private class BroadcastReceiverEnd extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strBroadCast = intent.getStringExtra("data");
			// The filter already matches the action; the slider reappears only if the "data" extra
			// carries the same string.
			if (strBroadCast.equals("anim_passwork_box_end")) {
				m_slideView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class SlideListener implements SlideView.OnSlideListener
	{
		@Override
		public void unlockFinish() {
			//dissmiss slideview
			m_slideView.setVisibility(View.INVISIBLE);
			// Action and "data" extra are given the same value, matching the check the end
			// receiver makes on its own broadcast.
			Intent intent = new Intent();
			intent.putExtra("data", "anim_passwork_box_start");
			intent.setAction("anim_passwork_box_start");
			getActivity().sendBroadcast(intent);

			// The slider is reset after it has been hidden, so it returns to its start position
			// unseen before it becomes visible again.
			m_slideView.reset();
		}
	}
	
	public void setDid(String did){
		this.m_strDid = did;
	}
}
