/*
 * Runs the main sliding-menu screen: a left menu list drives navigation, and the center area holds
 * two MaAreaControlFragment instances, of which index 1 is shown. onCreate picks the device id,
 * builds the views and loads two label arrays, then refreshData sends the area list and device
 * list requests through NetManageAll with m_handler as the reply target, and shows a wait dialog.
 * Replies come back on m_handler as CMD_XML messages carrying a StructDocument. The handler
 * dismisses the dialog and then, by the reply's label, either refreshes the visible fragment or
 * issues a follow-up request. Leaving goes through exitAppLogin, either from a confirmed menu
 * dialog or from two back presses within 2000 ms.
 */
package com.control;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterLeftMenu;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseFragmentActivity;
import com.belmemex.R;
import com.brarevo.activity.MaSettingRsdActivity;
import com.tech.custom.slidingmenu.SlidingMenu;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMainSlideMenuActivity extends MaBaseFragmentActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    private Context m_context = null;
    private String m_strDid;
    /**
     * Only index 1 is ever stored in m_s32ShowFragmentIndex here: initViews sets it and
     * switchContent case 1 assigns it, so the casts below always target m_arrayFragment[1].
     */
    private Fragment[] m_arrayFragment = new Fragment[2];// 2个页面
    private int m_s32ShowFragmentIndex; // 当前显示的fragment的postion
    private LoadingDialog m_dialogWait = null;

    /**
     * Starts at 0, so the first back press always exceeds 0 + 2000 and only shows the toast.
     */
    private long m_backKeyPressedTime = 0L;

    private String[] m_arrayAreaListLabel;

    private String[] m_arrayAllSmartDevListLabel;

    private SlidingMenu m_slidingMenu;

    /**
     * reqAreaList and reqAllDevList share this map; each clears it and puts only the Offset entry
     * before sending.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

    /**
     * The default Handler constructor binds to the looper of the thread that builds the activity,
     * and network replies are posted here.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message message)
        {
            Log.d(TAG,"m_handler 0x"+Integer.toHexString(message.what));
            switch (message.what)
            {
                case MsgDefined.CMD_XML:
                    // The dialog is dismissed for every CMD_XML reply, before the label is
                    // checked, so even a reply with no label closes it.
                    if(m_dialogWait != null && m_dialogWait.isShowing())
                    {
                        m_dialogWait.dismiss();
                    }

                    StructDocument stDocument = (StructDocument)message.obj;
                    // A reply without a label stops here, with no refresh and no follow-up
                    // request.
                    if(stDocument.getLabel () == null)return false;
                    LogUtil.d("stDocument.getLabel() = "+stDocument.getLabel());
                    // The label picks the action: AreaList and DevList refresh the shown fragment,
                    // DelArea re-requests the area list, and DelDev or EditDev re-request the
                    // device list on success. For example, a DelDev reply whose Err result is "00"
                    // calls reqAllDevList, and the DevList reply to that then calls
                    // updateData(false).
                    if(!stDocument.getLabel().equals ("AreaList")){
                        if(stDocument.getLabel().equals ("DevList")){
                            if(m_s32ShowFragmentIndex == 1)
                                ((MaAreaControlFragment)m_arrayFragment[m_s32ShowFragmentIndex]).updateData (false);
                        }else if(stDocument.getLabel().equals ("DelArea")){
                            // 删除区域成功
                            reqAreaList();
                        }else if(stDocument.getLabel().equals ("DelDev") || stDocument.getLabel().equals("EditDev")){
                            // 删除设备成功
                            HashMap<String,String> hashMap = XmlDevice.parseThird (stDocument.getDocument ());
                            // If the Err result is null, the handler returns before the equals
                            // call, so no device list request is made.
                            if(XmlDevice.getLabelResult(hashMap.get("Err")) == null)return false;
                           if(XmlDevice.getLabelResult(hashMap.get("Err")).equals("00")){
                               reqAllDevList (); // 刷新一下所有的设备列表
                            }
                        }
                    }else{
                        if (m_s32ShowFragmentIndex == 1)
                            ((MaAreaControlFragment) m_arrayFragment[m_s32ShowFragmentIndex]).updateData (false);
                    }

                    break;

                default:
                    Log.e(TAG,"CMD = " + message.what);
                    break;
            }
            // Returning false from a Handler.Callback lets the Handler's own handleMessage run as
            // well.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here. m_strDid must be set before initViews passes it to setDid. The label
        // arrays must be loaded before refreshData sends them. initViews creates m_dialogWait
        // before refreshData shows it.
        super.onCreate(savedInstanceState);
        m_context = this;
        // Version type 1 takes the device id from the IT_DID intent extra; any other type uses the
        // login id.
        if(MaApplication.getVersionType() == 1){
            m_strDid = getIntent().getStringExtra("IT_DID");
        }else{
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_ma_main_slidemenu);
        initViews();
        m_arrayAreaListLabel = getResources ().getStringArray (R.array.AreaListLabel);
        m_arrayAllSmartDevListLabel = getResources ().getStringArray (R.array.AllSmartDevListLabel);
        refreshData();
        MaApplication.addKeepActivity(this);
    }

    private void initViews()
    {
        // set the Above View
        m_slidingMenu = (SlidingMenu)findViewById(R.id.main_slidingmenu);
        // The menu layout must be set before getMenu is handed to initLeftMenu, which looks up
        // lv_leftmenu inside it.
        m_slidingMenu.setMenu(R.layout.fragment_slidemenu_leftmenu);
        initLeftMenu(m_slidingMenu.getMenu ());
        m_arrayFragment[0] = new MaAreaControlFragment();
        m_arrayFragment[1] = new MaAreaControlFragment();
        ((MaAreaControlFragment)m_arrayFragment[1]).setDid(m_strDid);
        // 控制滑动菜单状态模式
        m_slidingMenu.setContent(R.layout.slidingmenu_center);
        // 初始化2个Fragment
        getSupportFragmentManager().beginTransaction().add(R.id.layout_center_content, m_arrayFragment[0]).commit();
        // Both fragments go into the same container, each in its own committed transaction.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_center_content, m_arrayFragment[1]).commit();
        // 先全部隐藏
        for (int i = 0; i < m_arrayFragment.length; i++)
        {
            // Both fragments are hidden first, and then only index 1 is shown, so exactly one is
            // visible.
            getSupportFragmentManager().beginTransaction().hide(m_arrayFragment[i]).commit();
        }
        getSupportFragmentManager().beginTransaction().show(m_arrayFragment[1]).commit();
        // set the first show Fragment
        m_s32ShowFragmentIndex = 1;

        m_slidingMenu.showContent();
        // 设置显示模式(直接只有内容模式，菜单可以)
        m_slidingMenu.setMode(0);
        // 设置主页面上面的滑动模式
        m_slidingMenu.setTouchModeAbove(0);
        // The 60 dp touch margin is converted to pixels for this screen's density.
        m_slidingMenu.setTouchmodeMarginThreshold(ViewUtil.dip2px (m_context, 60));
        m_slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        m_slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        m_slidingMenu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动时拉动效果的渐变程度
        m_slidingMenu.setFadeDegree(0.35f);
        m_slidingMenu.setBackgroundImage(R.drawable.splash_bg);
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText (getString (R.string.all_please_wait));
    }

    public void showLeft()
    {
        m_slidingMenu.showMenu();
    }

    /**
     * 初始化左侧菜单界面
     *
     * @param view
     */
    private void initLeftMenu(View view)
    {
        ListView listViewLeftMenu;
        AdapterLeftMenu adapterLeftmenu;
        int i;
        listViewLeftMenu = (ListView)view.findViewById(R.id.lv_leftmenu);
        // Icon resource ids are copied out of the TypedArray, with 0 for any entry that is not a
        // resource. The array is recycled once it has been read.
        TypedArray arrayIcon = getResources().obtainTypedArray(R.array.slidemenu_leftmenu_icon);
        int[] strIcon = new int[arrayIcon.length()];
        for (i = 0; i < arrayIcon.length(); i++)
        {
            strIcon[i] = arrayIcon.getResourceId(i, 0);
        }

        arrayIcon.recycle();

        // 设置要显示的数据
        adapterLeftmenu = new AdapterLeftMenu(this, getResources().getStringArray(R.array.leftmenu_title), strIcon);
        listViewLeftMenu.setAdapter(adapterLeftmenu);
        listViewLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // The clicked row's position is passed directly as the switchContent index, so the
                // leftmenu_title order must match the switch cases.
                switchContent(position);
            }
        });
    }

    /**
     * Index 1 swaps the visible fragment, 5 reloads data and 7 asks before quitting. Indexes 0, 2,
     * 3, 4 and 6 start another activity with a slide animation. Any other value only closes the
     * menu.
     */
    public void switchContent(final int s32Index)
    {
        switch (s32Index)
        {
            case 0:
                startActivity(new Intent(this, MaSceneControlActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case 1:
                // The current fragment is hidden before the index changes; because the index is
                // already 1, this hides and re-shows the same fragment.
                getSupportFragmentManager().beginTransaction().hide(m_arrayFragment[m_s32ShowFragmentIndex]).commit();
                m_s32ShowFragmentIndex = s32Index;
                getSupportFragmentManager().beginTransaction().show(m_arrayFragment[m_s32ShowFragmentIndex]).commit();
                break;

            case 2:
                startActivity(new Intent(this, MaAlarmControlActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case 3:
                startActivity(new Intent(this, MaAccountManageActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case 4:
                startActivity(new Intent(this , MaSettingRsdActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                break;
            case 5:
                // Re-sends both list requests and shows the wait dialog.
                refreshData();
                break;

            case 6:
                startActivity(new Intent(this, MaWebActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            case 7:
                userDialog();
                break;
        }

        // Only index 1, index 5 or an index outside 0 to 7 slides the menu back to the content.
        // Launching an activity or opening the quit dialog leaves the menu open.
        if (s32Index != 7 && s32Index != 2  && s32Index != 0 && s32Index != 3  && s32Index != 4 && s32Index != 6)
        {
            m_slidingMenu.showContent();
        }
    }

    @Override
    protected void onResume() {
        LogUtil.d("onResume()");
        super.onResume();
        MaApplication.exitActivityList(false);
        // Refreshes the shown fragment each time the activity returns to the foreground.
        if (m_s32ShowFragmentIndex == 1)
        {
            ((MaAreaControlFragment) m_arrayFragment[m_s32ShowFragmentIndex]).updateData (false);
        }
    }


    private void reqAreaList(){
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            // The same Offset entry string is sent unchanged by both list requests.
            m_editMapLabel.put("Offset", "S32,0,65535|0");
            // The label "AreaList" here matches the handler branch that refreshes the fragment.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid, "Home", "AreaList", m_editMapLabel, m_arrayAreaListLabel);
        }
    }


    public void reqAllDevList(){
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("Offset", "S32,0,65535|0");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid, "Home", "DevList", m_editMapLabel, m_arrayAllSmartDevListLabel);
        }
    }

    @Override
    public void onBackPressed()
    {
        // A press more than 2000 ms after the recorded time restarts the window. For example, a
        // press at 10000 ms records the time and shows the toast; a second press at 11500 ms
        // (11500 <= 12000) exits, while one at 12500 ms shows the toast again.
        if (System.currentTimeMillis() > m_backKeyPressedTime + 2000)
        {
            m_backKeyPressedTime = System.currentTimeMillis();
            UiUtil.showToastTips(R.string.exit_oneclick_more);
            return;
        }

        // Reached only when the first check failed, so this is the quick second press.
        if (System.currentTimeMillis() <= m_backKeyPressedTime + 2000)
        {
            exitAppLogin();
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // exitAppLogin has already cancelled this notification id; it is cancelled again here
            // through the activity's own context.
            manager.cancel(0x00008000);
            finish();
            MaApplication.removeKeepActivity(this, true);
        }
    }

    /**
     * Opened from menu index 7; only the positive button exits, and the negative button just
     * closes the dialog.
     */
    protected void userDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.all_decided_to_quit));
        builder.setTitle(getString(R.string.all_prompt));
        builder.setPositiveButton(getString(R.string.all_decided), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Runs the same exit steps as a quick double back press.
                dialog.dismiss();
                exitAppLogin();
                NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(0x00008000);
                finish();
                MaApplication.removeKeepActivity(MaMainSlideMenuActivity.this, true);
            }
        });
        builder.setNegativeButton(getString(R.string.all_cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void refreshData()
    {
        reqAreaList();
        reqAllDevList();
        // The dialog is shown after both requests are sent. The first CMD_XML reply dismisses it,
        // so the second reply may still be pending once the dialog is gone.
        m_dialogWait.show();
    }

    public void showDialogWait(){
        // Skips calling show when the dialog is already visible.
        if(m_dialogWait != null && !m_dialogWait.isShowing()){
            m_dialogWait.show();
        }
    }

    public void dismissDialogWait(){
        if(m_dialogWait != null){
            m_dialogWait.dismiss();
        }
    }

    @Override
    protected void onStop(){
        // Dismissing on stop keeps the dialog from staying up after the screen is no longer
        // visible.
        if(m_dialogWait != null){
            m_dialogWait.dismiss();
        }
        super.onStop();
    }
	
	/*
     * 退出登陆
	 */
	public void exitAppLogin()
    {
        MaApplication.exitActivityList(true);
        MaApplication.exitActivityList(true);
        // The notification is cancelled through the application context, so this works wherever
        // the method is called from.
        NotificationManager manager = (NotificationManager)MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(0x00008000);
        MaApplication.exitActivityList(true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back key event (repeat count 0) is routed to onBackPressed and consumed.
        // Repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
