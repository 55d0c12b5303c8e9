/*
 * Lets the user pick an hour and minute on wheels shown in a dialog over a titled screen. The
 * choice is returned as "HH:mm" text under CONTENT, together with the caller's POSITION. The
 * dialog's wheels start at the current clock time; its OK button formats them and finishes with
 * RESULT_OK, while its cancel button only finishes. The screen's back button also returns
 * RESULT_OK with whatever m_content holds: the incoming TXTCONTENT unless the save button has
 * replaced it.
 */
package com.miledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.time.WheelView;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.util.WheelUtil;

import java.util.Calendar;

public class SimpleTimeWheelActivity extends MaBaseActivity {
    private WheelUtil m_wheelUtil;
    private Dialog m_winDialog;
    private String m_tile;
    private int m_position;
    /**
     * Text returned by the back button; starts as the TXTCONTENT extra and is null if that extra
     * is absent.
     */
    private String m_content;

    private WheelView mHours = null;
    private WheelView mMins = null;
    private TextView mTextView = null;
    private View mDecorView = null;
    private String mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);

        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        m_position = intent.getIntExtra("POSITION", 0);
        m_content = intent.getStringExtra("TXTCONTENT");

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(m_tile);
        View btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // %02d pads to two digits, so 9 hours and 5 minutes become "09:05". Save only
                // stores the time; it neither sets a result nor closes the screen.
                mTime = String.format("%02d:%02d", m_wheelUtil.gethours(), m_wheelUtil.getmins());
                m_content = mTime;
            }
        });

        View outerView = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
        Calendar c = Calendar.getInstance();
        m_wheelUtil = new WheelUtil(outerView);
        // HOUR_OF_DAY is the 0–23 clock, so the hour wheel starts on 24-hour time, e.g. 14 for 2
        // pm.
        m_wheelUtil.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        m_wheelUtil.setCurrentMinute(c.get(Calendar.MINUTE));
        m_wheelUtil.initHourMinute();

        Button btnOk = (Button) outerView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finishing so its window does not stay attached to
                // the closing activity.
                m_winDialog.dismiss();
                int iHour = m_wheelUtil.gethours();
                int iMinute = m_wheelUtil.getmins();
                m_content = String.format("%02d:%02d", iHour, iMinute);

                Intent intent = new Intent();
                intent.putExtra("POSITION", m_position);
                intent.putExtra("CONTENT", m_content);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        Button btnNo = (Button) outerView.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        // The field is assigned only here, after the OK and cancel listeners are built; they read
        // it at click time, when it is already set.
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(outerView);
        m_winDialog.show();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns RESULT_OK even if nothing was saved; CONTENT is then the original
                // TXTCONTENT value.
                Intent intent = new Intent();
                intent.putExtra("POSITION", m_position);
                intent.putExtra("CONTENT", m_content);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // After OK or cancel the dialog is no longer showing. This covers the activity being
        // destroyed some other way while the dialog is still up.
        if (m_winDialog != null && m_winDialog.isShowing()) {
            m_winDialog.dismiss();
        }
        super.onDestroy();
    }
}
