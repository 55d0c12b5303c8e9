/*
 * Either records a new gesture pattern or checks a drawn one against the stored pattern. The
 * pattern lives in the private SharedPreferences file "PWD" under "PWD_NUM" as a string of digits;
 * an empty string means none is set, so the view is put in first-setup mode, otherwise the digits
 * are parsed by strToNum and given to the view as the answer. A correct match opens the settings
 * grid at once; a newly saved pattern is committed and the same screen opens after 1000 ms.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldeto.manage.NetManageAll;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.GestureLockViewGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//设置手势密码页面
public class SettingGesturePasswordActivity extends MaBaseActivity {

    private GestureLockViewGroup mGestureLockViewGroup;
    private SharedPreferences m_spSave;
    private SharedPreferences.Editor m_editor;
    private String m_strPsw;
    private TextView m_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd_gesture);
        m_tips = (TextView) findViewById(R.id.tv_tips);

        m_spSave = getSharedPreferences("PWD",Activity.MODE_PRIVATE);
        m_editor =  m_spSave.edit();
        // Defaults to the empty string when no pattern was ever saved, which selects setup mode
        // below.
        m_strPsw = m_spSave.getString("PWD_NUM", "");

        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);

        if(m_strPsw.equals("")){
            m_tips.setText(getString(R.string.setting_title_gesture_first));

            mGestureLockViewGroup.setFirstAnswer();
        }
        else {
            m_tips.setText(getString(R.string.setting_title_gesture_draw));
            // If the stored string holds a non-digit, strToNum returns null and that null is
            // passed to the view as is.
            mGestureLockViewGroup.setAnswer(strToNum(m_strPsw));
        }

        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {

            }

            @Override
            public void onGestureEvent(boolean matched) {

                // A match opens the settings grid and finishes this screen, so back does not
                // return to the lock.
                if( matched ) {

                    Intent intent = new Intent();
                    intent.setClass(SettingGesturePasswordActivity.this, MainGridViewSettingActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    finish();
                }
                else {
                    m_tips.setText(getString(R.string.setting_title_gesture_err));
                }
            }

            @Override
            public void onUnmatchedExceedBoundary() {

                mGestureLockViewGroup.setUnMatchExceedBoundary(5);
            }

            @Override
            public void onInputPwd(int status) {
                // Status 1 shows the prompt to draw again, 2 the set-password error text; any
                // other status leaves the tips unchanged.
                switch (status){
                    case 1:
                        m_tips.setText(getString(R.string.setting_title_gesture_second));
                        break;
                    case 2:
                        m_tips.setText(getString(R.string.setting_title_gesture_setpwd_err));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSavePwd(int[] nPsw) {

                // Cell ids are joined without separators, so each must be one digit to be read
                // back by strToNum: {1,5,9} becomes "159" and returns as {1,5,9}, but an id of 10
                // would return as 1 and 0.
                StringBuilder buff = new StringBuilder();
                for(int i=0;i<nPsw.length; i++){
                    buff .append(nPsw[i]);
                }

                String strPsw = buff.toString();
                m_editor.putString("PWD_NUM", strPsw );
                // commit writes synchronously, so the pattern is stored before the delayed jump
                // below.
                m_editor.commit();

                // The success text stays visible for the 1000 ms before the settings grid opens.
                m_tips.setText(getString(R.string.setting_title_gesture_setpwd_success));

                //延迟跳转
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(SettingGesturePasswordActivity.this, MainGridViewSettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        finish();
                    }
                }, 1000);

            }

        });

        Button btnExit = (Button)findViewById(R.id.btn_back);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters the network handler and sets the finished flag before closing, as
                // the other back buttons do.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

    /**
     * 输入的字符串获取密码数组，非数字字符串返回null
     */
    public int[] strToNum(String num) {
        // "[0-9]*" also matches the empty string, so "" yields an empty array, not null. Each char
        // minus '0' gives its digit: "2580" becomes {2,5,8,0}, while "12a" returns null.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(num);
        int[] nPsw = null;

        if (isNum.matches()) {
            char[] nChr = num.toCharArray();
            nPsw = new int[nChr.length];
            for (int index = 0; index < nChr.length; index++) {
                nPsw[index] = nChr[index] - '0';
            }
        }
        return nPsw;
    }
}
