/*
 * Lets the user pick one of five display modes, 0 to 4, for a VideoBaseView. A tap maps the button
 * id to a mode index, highlights that button with gray8 while clearing the other four to
 * transparent, and passes the index to changeMode. setFishView must be called before the first
 * tap, because onClick uses m_videoBaseView without a check. setModeSelect works only after
 * onCreateView has bound the buttons.
 */
package com.miviza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belmemex.R;
import com.tech.util.ViewUtil;
import com.view.VideoBaseView;

public class FragmentScreenMode extends Fragment implements View.OnClickListener {

	/**
	 * In order, these buttons stand for modes 0 through 4.
	 */
	ImageButton m_viewMode1;
	ImageButton m_viewMode2;
	ImageButton m_viewMode3;
	ImageButton m_viewMode4;
	ImageButton m_viewMode5;
	
	VideoBaseView m_videoBaseView;
	@Override
	public void onClick(View v) {
		// Because this starts at 0, both btn_mode1 and any unmatched id select mode 0.
		int displayMode = 0;
		switch (v.getId()) {
		case R.id.btn_mode1:
			break;
		case R.id.btn_mode2:
			displayMode = 1;
			break;
		case R.id.btn_mode3:
			displayMode = 2;
			break;
		case R.id.btn_mode4:
			 displayMode = 3;
			break;
		case R.id.btn_mode5:
			 displayMode = 4;
			break;
		default:
			break;
		}
		setModeSelect(displayMode);
		m_videoBaseView.changeMode(displayMode);
	}    
	
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_ma_screen_mode, container, false);
        m_viewMode1 = ((ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode1, this));
        m_viewMode2 = ((ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode2, this));
        m_viewMode3 = ((ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode3, this));
        m_viewMode4 = ((ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode4, this));
        m_viewMode5 = ((ImageButton) ViewUtil.setViewListener(view, R.id.btn_mode5, this));
        // Only the highlight starts at mode 0; changeMode is not called here, so the video view
        // keeps whatever mode it already has.
        setModeSelect(0);
        return view;
    }
    
    /**
     * Exactly one button gets gray8. Example: mode 3 highlights m_viewMode4 and clears the others.
     */
    public void setModeSelect(int mode){
    	
    	switch (mode) {
		case 0:
			m_viewMode1.setBackgroundResource(R.color.gray8);
			m_viewMode2.setBackgroundResource(R.color.transparent);
			m_viewMode3.setBackgroundResource(R.color.transparent);
			m_viewMode4.setBackgroundResource(R.color.transparent);
			m_viewMode5.setBackgroundResource(R.color.transparent);
			break;
		case 1:
			m_viewMode1.setBackgroundResource(R.color.transparent);
			m_viewMode2.setBackgroundResource(R.color.gray8);
			m_viewMode3.setBackgroundResource(R.color.transparent);
			m_viewMode4.setBackgroundResource(R.color.transparent);
			m_viewMode5.setBackgroundResource(R.color.transparent);
			break;
		case 2:
			m_viewMode1.setBackgroundResource(R.color.transparent);
			m_viewMode2.setBackgroundResource(R.color.transparent);
			m_viewMode3.setBackgroundResource(R.color.gray8);
			m_viewMode4.setBackgroundResource(R.color.transparent);
			m_viewMode5.setBackgroundResource(R.color.transparent);
			break;
		case 3:
			m_viewMode1.setBackgroundResource(R.color.transparent);
			m_viewMode2.setBackgroundResource(R.color.transparent);
			m_viewMode3.setBackgroundResource(R.color.transparent);
			m_viewMode4.setBackgroundResource(R.color.gray8);
			m_viewMode5.setBackgroundResource(R.color.transparent);
			break;
		case 4:
			m_viewMode1.setBackgroundResource(R.color.transparent);
			m_viewMode2.setBackgroundResource(R.color.transparent);
			m_viewMode3.setBackgroundResource(R.color.transparent);
			m_viewMode4.setBackgroundResource(R.color.transparent);
			m_viewMode5.setBackgroundResource(R.color.gray8);
			break;
		// Any value outside 0–4 is treated like mode 0.
		default:
			m_viewMode1.setBackgroundResource(R.color.gray8);
			m_viewMode2.setBackgroundResource(R.color.transparent);
			m_viewMode3.setBackgroundResource(R.color.transparent);
			m_viewMode4.setBackgroundResource(R.color.transparent);
			m_viewMode5.setBackgroundResource(R.color.transparent);
			break;
		}
    
    }
    
    public void setFishView(VideoBaseView videoBaseView){
    	this.m_videoBaseView = videoBaseView;
    }


}
