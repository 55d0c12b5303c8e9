/*
 * Base for fragment-based screens, with the same lifecycle bookkeeping as the plain base activity.
 * It registers in MaApplication.m_activityList from onCreate to onDestroy, locks to portrait, and
 * sets NetProcess up on resume and tears it down on stop. It also makes the status bar
 * translucent. It wraps finish and startActivity so that every close slides back and every launch
 * slides forward.
 */
package com.belmemex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.manage.NetProcess;
import com.tech.util.SystemResourceUtil;

public class MaBaseFragmentActivity extends FragmentActivity {
    private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
    protected boolean m_bIsNeedTrouble = false;
    protected boolean m_bIsActivityFinished = false;
    protected Context m_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 状态栏透明化
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MaApplication.m_activityList.add(this);
        m_bIsActivityFinished = false;
    }

    protected void show(String display) {
        Toast.makeText(this,display,Toast.LENGTH_LONG).show();
    }

    public boolean onKeyDown(int nKeyCode, KeyEvent event) {
        if (nKeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            m_bIsActivityFinished = true;
            this.finish();
            this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
            // Any sound started through SystemResourceUtil is stopped when the screen is left with
            // the back key.
            SystemResourceUtil.stopPlaySound();
            return false;
        }
        return false;
    }

    public void setTitle(CharSequence title) {
        // Both overloads replace Activity.setTitle and write into the layout's tv_title_public
        // view rather than the window title, so the layout must contain that view.
        TextView titleView = (TextView)findViewById(R.id.tv_title_public);
        titleView.setText(title);

    }

    public void setTitle(int resId) {
        TextView titleView = (TextView)findViewById(R.id.tv_title_public);
        titleView.setText(resId);
    }

    @Override
    protected void onResume() {
        m_bIsActivityFinished = false;
        NetProcess.setup(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        NetProcess.destroy(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MaApplication.m_activityList.remove(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish, including the one in onKeyDown, ends with the slide-left-in and
        // slide-right-out pair. startActivity below uses the mirror pair.
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
