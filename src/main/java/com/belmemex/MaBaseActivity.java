/*
 * Shared base for plain activities. Each instance joins MaApplication.m_activityList in onCreate
 * and leaves it in onDestroy, and it locks itself to portrait. NetProcess.setup in onResume is
 * paired with NetProcess.destroy in onStop. Subclasses call the protected helpers to change the
 * common title and menu button. Each helper looks the view up first and does nothing when the
 * current layout lacks it.
 */
package com.belmemex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;
import com.tech.util.ToastUtil;

public class MaBaseActivity extends Activity {
    /**
     * Set false in onResume and true again on a back-key finish and in onDestroy, so it reads true
     * before the first resume.
     */
    protected boolean m_bIsActivityFinished = true;
    protected boolean m_bIsNeedTrouble = false;
    protected Context m_context;

    protected void setBaseTitle(int nId)
    {
        if (findViewById(R.id.tv_title_public) != null) {
            TextView title = (TextView) findViewById(R.id.tv_title_public);
            title.setText(nId);
        }
    }

    protected void changeBackground(int nId)
    {
        if(findViewById(R.id.btn_menu) != null)
        {
            Button btn = (Button)findViewById(R.id.btn_menu);
            btn.setBackgroundResource(nId);
        }
    }

    protected void changeBackgroundAndText(int nBackground,int nResId)
    {
        if(findViewById(R.id.btn_menu) != null)
        {
            Button btn = (Button)findViewById(R.id.btn_menu);
            btn.setBackgroundResource(nBackground);
            // A zero text id keeps the button's current text. The background above has already
            // been applied either way.
            if(nResId == 0)
            {
                return;
            }
            btn.setText(nResId);
        }
    }

    protected void show(String info)
    {
        ToastUtil toast = new ToastUtil(m_context);
        toast.show(info);
    }

    protected void dismissView(int nId)
    {
        if(findViewById(nId) != null)
        {
            View view = findViewById(nId);
            view.setVisibility(View.GONE);
        }
    }

    protected void changeToSave()
    {
        // The instanceof test makes layouts whose btn_menu is some other kind of view skip the
        // cast.
        if(findViewById(R.id.btn_menu) != null && findViewById(R.id.btn_menu) instanceof Button)
        {
            Button btn = (Button)findViewById(R.id.btn_menu);
            btn.setText(R.string.setting_save);
            btn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MaApplication.m_activityList.add(this);
        m_context = this;
    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event)
    {
        // Only the first press of back counts, not key repeats. It detaches the shared
        // NetManageAll handler, marks the screen finished and closes it with the slide-back
        // animation.
        if (nKeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            NetManageAll.getSingleton().registerHandler(null);
            m_bIsActivityFinished = true;
            this.finish();
            this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            return false;
        }
        return false;
    }

    @Override
    protected void onResume() {
        m_bIsActivityFinished = false;
        // Paired with NetProcess.destroy in onStop, so each resume after a stop sets it up again.
        NetProcess.setup(m_context);
        super.onResume();
    }

    @Override
    protected void onStop() {
        NetProcess.destroy(m_context);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        m_bIsActivityFinished = true;
        MaApplication.m_activityList.remove(this);
        super.onDestroy();
    }
}
