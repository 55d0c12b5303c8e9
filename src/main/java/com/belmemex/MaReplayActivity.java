/*
 * Lets the user search a device for recorded video files and play them back. There are two search
 * flows. When the device type is 0 and the version type is 2, a channel strip and a record-type
 * dialog lead to a date picker and then a time picker, and onTimeSet sends the search. Otherwise a
 * single dialog collects channel, type and date, and its OK button sends the search. Both flows
 * write the shared m_date, m_s32Ch and m_s32Type and send a GetPlaybackList request through
 * NetManageAll. Replies arrive at m_handler, which appends files to m_listPlaybackFile and pages
 * with an offset. RealView plays the file chosen by index.
 */
package com.belmemex;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.AdapterPlaybackFile;
import com.database.MsgDefined;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.datetimepicker.date.DatePickerDialog;
import com.tech.custom.datetimepicker.time.RadialPickerLayout;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructList;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructPlaybackFile;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.RealView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MaReplayActivity extends MaBaseFragmentActivity implements PullableLoadMoreListView.OnLoadListener,DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private Context m_context;

    private RelativeLayout m_layoutHeader;
    private LinearLayout m_layoutCtrl;
    private HorizontalScrollView m_layoutChannel;

    /**
     * One-row grid of channel cells, one column per device channel; tapping a cell sets m_s32Ch
     * and searches again.
     */
    private GridView m_selChGridView; //多通道回放
    private List<StructEditItem> m_selChlist;//多通道回放
    private MaSimpleEditAdapter m_simpleTextAdapter;//多通道回放
    /**
     * Record-type list in the single-channel dialog; its selected index becomes m_s32Type when the
     * time is set.
     */
    private ListView m_selLogTypeListView; //选择录像类型
    private List<StructEditItem> m_selLogTypelist;//选择录像类型
    private MaSimpleEditAdapter m_simpleTextLogTypeAdapter;//选择录像类型
    private Dialog m_selectLogTypeDialog;//选择录像类型
    private TextView m_selLogTypeTitle;
    private Button m_selLogTypeBtnOk;


    private Button m_btnSearch;
    private Button m_btnPlay;
    private Button m_btnAudio;
    private Button m_btnSpeed;
    private LinearLayout m_layoutVideo;

    private RealView m_realView;

    private PullableLoadMoreListView m_listStructXmlParam;
    private AdapterPlaybackFile m_adapterPlaybackFile;
    private List<StructPlaybackFile> m_listPlaybackFile;
    /**
     * True while a GetPlaybackList reply is awaited; onLoad checks it so a pull-to-load does not
     * send a second request for the same page.
     */
    private boolean m_isLoading;
    /**
     * Total file count reported by the device in the last reply; paging stops once
     * m_listPlaybackFile reaches it.
     */
    private int m_s32ListTotal;
    /**
     * Counts automatic follow-up requests sent from the reply handler; because only values below 1
     * allow one, each search or load-more fetches at most two pages before waiting for the user.
     */
    private int m_s32ReqCnt;
    /**
     * Offset for the next page, equal to the number of files already loaded.
     */
    private int m_s32ReqOffset;
    /**
     * Index into m_listPlaybackFile of the file chosen for play, or -1 when none is chosen since
     * the last search or channel change.
     */
    private int m_s32ListNum = -1;
    private Dialog m_winDialog;
    private String m_strDid;


    private static final String m_strThirdLabelGet = "GetPlaybackList";
    /**
     * One map reused for every request: it is cleared and refilled with Date, Ch, RecordType and
     * Offset each time. The text before "|" in each value is passed unchanged, and the actual
     * value is appended after it.
     */
    private HashMap<String, String> m_editMapLabel;

    public static final String DATEPICKER_TAG = "datepicker";//日期选择器
    public static final String TIMEPICKER_TAG = "timepicker";//时间选择器
    /**
     * Day to search, shared by both flows; read through the deprecated Date getters, so the year
     * is counted from 1900 and the month starts at 0.
     */
    private Date m_date;//日期
    private String m_startTime;
    private DatePickerDialog m_datePickerDialog;//日期选择器
    private TimePickerDialog m_timePickerDialog;//时间选择器


    private int m_s32Ch = 0;//回放通道
    private int m_s32Type = 0;//录像类型
    /**
     * Position of the checked entry in m_selLogTypelist; only this entry has selected set, so it
     * is cleared before another is checked.
     */
    private int m_selLogTypePos = 0;//录像类型选择位置

    private HorizontalNumPicker m_pickerCh;
    private HorizontalNumPicker m_pickerType;
    private WheelUtil m_wheelUtil;
    private SlipButton m_sbCloud;

    private LoadingDialog m_dialogWait = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");
        m_editMapLabel = new HashMap<>();
        m_context = this;
        // Version type 1 takes the device id from the launching intent; any other type uses the
        // logged-in device.
        if (MaApplication.getVersionType() == 1) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_ma_replay);

        m_btnSearch = ButtonUtil.setButtonListener(this, R.id.btn_search, m_onClickListener);
        m_btnPlay = ButtonUtil.setButtonListener(this, R.id.btn_play, m_onClickListener);
        m_btnAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnSpeed = ButtonUtil.setButtonListener(this, R.id.btn_speed, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);

        m_layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);
        m_layoutCtrl = (LinearLayout) findViewById(R.id.layout_ctrl);
        m_layoutChannel = (HorizontalScrollView) findViewById(R.id.layout_ch);
        // In landscape, the header, controls and channel strip are hidden so the video area gets
        // the screen; onConfigurationChanged repeats this on rotation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.d("onConfigurationChanged() orientation_landscape");
            m_layoutHeader.setVisibility(View.GONE);
            m_layoutCtrl.setVisibility(View.GONE);
            m_layoutChannel.setVisibility(View.GONE);
        } else {
            LogUtil.d("onConfigurationChanged() orientation_portrait");
            m_layoutHeader.setVisibility(View.VISIBLE);
            m_layoutCtrl.setVisibility(View.VISIBLE);
            m_layoutChannel.setVisibility(View.VISIBLE);
        }

        m_realView = new RealView(this);
        m_realView.setShowBorder(false);

        // The video view is bound to the logged-in device on channel 0; playback later names the
        // file to play.
        StructNetInfo structNetInfo = new StructNetInfo();
        structNetInfo.setDid(MaApplication.getLoginDid());
        structNetInfo.setCh(0);

        m_realView.setNetInfo(structNetInfo);
        // Tapping the video toggles playback exactly as the play button does.
        m_realView.setOnClick(new RealView.ICallBack() {
            @Override
            public void onClickView(int type, int s32Ch) {
                if (m_realView.isPlay()) {
                    m_realView.stopPlayback();
                    m_btnPlay.setBackgroundResource(R.drawable.replay_play);
                } else {
                    // Both checks are needed: -1 means nothing has been chosen, and a new search
                    // empties the list, which can leave an old index past its end.
                    if (m_s32ListNum != -1 && m_s32ListNum < m_listPlaybackFile.size()) {
                        m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
                        m_realView.startPlayback(m_listPlaybackFile.get(m_s32ListNum).getFileName(), 0);
                    } else {
                        Log.e(TAG, "please search");
                    }
                }
            }
        }, 0);

        m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
        m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        m_listStructXmlParam = (PullableLoadMoreListView) findViewById(R.id.lv_onlineFile);
        m_listStructXmlParam.setOnLoadListener(this);
        // Tapping a file stops any current playback, plays that file from position 0 and remembers
        // its index so the play button can restart it.
        m_listStructXmlParam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick");
                m_realView.stopPlayback();
                m_realView.startPlayback(m_listPlaybackFile.get(position).getFileName(), 0);
                m_s32ListNum = position;
                m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
            }
        });

        m_listPlaybackFile = new ArrayList<StructPlaybackFile>();
        m_adapterPlaybackFile = new AdapterPlaybackFile(this, m_listPlaybackFile);
        m_listStructXmlParam.setAdapter(m_adapterPlaybackFile);

        //选择多通道
        initChannelSelect();
        //选择录像类型
        initLogTypeSelect();
        //选择日期时间
        initDateTimeSelect();


        // Paging starts empty, and finishAllLoading marks the list as having nothing more to load
        // until a search runs.
        m_s32ReqOffset = 0;
        m_s32ListTotal = 0;
        m_isLoading = false;
        m_listStructXmlParam.finishAllLoading();

        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        // From here on, device replies are delivered to m_handler; the back paths unregister it
        // with null before finishing.
        NetManageAll.getSingleton().registerHandler(m_handler);

        //多通道显示
        if (NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2) {
            m_layoutChannel.setVisibility(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            showDateTimePickerDialog();
        } else {
            m_layoutChannel.setVisibility(View.GONE);
            showDialog();
        }
    }

    //多通道选择回放
    private void initChannelSelect() {
        // Needs at least one channel, because the last line of this method reads the item at
        // m_s32Ch, which starts at 0.
        int count = NetManageAll.getSingleton().getCh();
        m_selChGridView = (GridView) findViewById(R.id.gv_list);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Screen width in dp, rounded. The column width is a quarter of it plus 1 dp: a 1080 px
        // screen at density 3 gives 360 dp, so num is 91 dp. Four channels then give a grid 4 * 91
        // * 3 = 1092 px wide with 273 px columns, which scrolls inside the horizontal strip.
        int width = (int) (dm.widthPixels / density + 0.5f);
        int num = 1 + width / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (count * num * density), LinearLayout.LayoutParams.WRAP_CONTENT);

        m_selChGridView.setLayoutParams(params);
        m_selChGridView.setColumnWidth((int) (num * density));
        m_selChGridView.setStretchMode(GridView.NO_STRETCH);
        m_selChGridView.setNumColumns(count);
        m_selChlist = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            StructEditItem info = new StructEditItem("CH" + String.valueOf(i + 1), "", 16);
            info.setTextColorId(R.color.white);
            m_selChlist.add(info);
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_selChlist);
        m_selChGridView.setAdapter(m_simpleTextAdapter);
        // A transparent selector, so only the background set on the chosen item shows which
        // channel is active.
        m_selChGridView.setSelector(new ColorDrawable(0));
        m_selChGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the highlight on the previous channel before marking the new one, so
                // exactly one cell is highlighted.
                m_selChlist.get(m_s32Ch).setBackgroundColor(0);
                m_selChlist.get(position).setBackgroundColor(R.color.replay_channel_selected);
                m_s32Ch = position;
                m_simpleTextAdapter.notifyDataSetChanged();
                // Searches again on the new channel with the current date and type. The play index
                // is reset afterwards because the list has been emptied.
                searchByChannel();
                m_s32ListNum = -1;
            }
        });

        m_selChlist.get(m_s32Ch).setBackgroundColor(R.color.replay_channel_selected);
    }

    //选择录像类型，单通道
    private void initLogTypeSelect() {
        View selectView = getLayoutInflater().inflate(R.layout.dialog_replay_channel, null);
        m_selLogTypeTitle = (TextView) selectView.findViewById(R.id.tv_title);
        m_selLogTypeTitle.setText(getString(R.string.dialog_replay_select_log_type));
        m_selLogTypeListView = (ListView) selectView.findViewById(R.id.lv_list);
        m_selLogTypeBtnOk = (Button) selectView.findViewById(R.id.btn_done);
        m_selectLogTypeDialog = new Dialog(this, R.style.myDialogTheme);
        m_selectLogTypeDialog.setContentView(selectView);
        m_selLogTypelist = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.PlayBackSearchType);
        for (int i = 0; i < items.length; i++) {
            StructEditItem info = new StructEditItem(items[i], "", 8);
            m_selLogTypelist.add(info);
        }

        // The first record type starts checked, matching m_selLogTypePos of 0.
        if (m_selLogTypelist.size() > 0) {
            m_selLogTypelist.get(0).setSelected(true);
        }

        m_simpleTextLogTypeAdapter = new MaSimpleEditAdapter(this, m_selLogTypelist);
        m_selLogTypeListView.setAdapter(m_simpleTextLogTypeAdapter);
        m_selLogTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_selLogTypelist.get(m_selLogTypePos).setSelected(false);
                m_selLogTypelist.get(position).setSelected(true);
                m_selLogTypePos = position;
                m_simpleTextLogTypeAdapter.notifyDataSetChanged();
            }
        });

        // OK closes this dialog and opens the date picker. Its result comes back through
        // onDateSet, which opens the time picker, and onTimeSet sends the search.
        m_selLogTypeBtnOk.setOnClickListener(new View.OnClickListener() {//按钮监听器
            @Override
            public void onClick(View v) {
                m_selectLogTypeDialog.dismiss();
                //选择日期
                m_datePickerDialog.setVibrate(isVibrate());
                // Limits the selectable years to 2000 through 2099.
                m_datePickerDialog.setYearRange(2000, 2099);
                m_datePickerDialog.setCloseOnSingleTapDay(false);
                m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });
    }

    //选择日期时间(单通道)
    private void initDateTimeSelect() {
        final Calendar calendar = Calendar.getInstance();
        // Both pickers start at the current date and time, and m_date starts as today, so a
        // channel search before any date is chosen looks at today.
        m_datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), isVibrate());
        m_timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
        m_date = new Date(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.d("onStop()");
        // Playback is stopped when the activity leaves the screen; the view itself is kept until
        // onDestroy.
        if (m_realView != null && m_realView.isPlay()) {
            m_realView.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("onDestory()");

        // Stops any playback before releasing the view's resources with destroy.
        if (m_realView.isPlay()) {
            m_realView.stopPlayback();
        }


        m_realView.destroy();

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.d("onConfigurationChanged() orientation_landscape");

            m_layoutHeader.setVisibility(View.GONE);
            m_layoutCtrl.setVisibility(View.GONE);
            m_layoutChannel.setVisibility(View.GONE);
        } else {
            LogUtil.d("onConfigurationChanged() orientation_portrait");

            m_layoutHeader.setVisibility(View.VISIBLE);
            m_layoutCtrl.setVisibility(View.VISIBLE);
            // In portrait, the channel strip is shown again only in multi-channel mode, the same
            // test onCreate uses.
            m_layoutChannel.setVisibility((NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2) ? View.VISIBLE : View.GONE);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives device replies registered in onCreate. It runs on the thread that created the
     * activity, so the paging fields it touches are changed on the same thread as the click and
     * picker callbacks.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Log.d(TAG, "handleMessage");
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument value = (StructDocument) msg.obj;
                    // Replies without a label are ignored.
                    if (value.getLabel() == null) {
                        break;
                    }

                    if (value.getLabel().equals("GetPlaybackList")) {
                        m_dialogWait.dismiss();
                        // A reply that parses to no list ends paging and clears the loading flag,
                        // so a later pull-to-load can try again.
                        StructList requestlist = XmlDevice.paraPlaybackList(value.getDocument());
                        if (null == requestlist || null == requestlist.getList()) {
                            m_listStructXmlParam.finishAllLoading();
                            m_isLoading = false;
                            break;
                        }

                        for (int i = 0; i < requestlist.getList().size(); i++) {
                            StructPlaybackFile StructPlaybackFile = (StructPlaybackFile) requestlist.getList().get(i);
                            m_listPlaybackFile.add(StructPlaybackFile);
                        }

                        // Paging state after appending. With a total of 50 and 20 files per reply,
                        // the first reply leaves 20 of 50 with m_s32ReqCnt at 0, so a request at
                        // offset 20 goes out at once and the count becomes 1. The second reply
                        // leaves 40; with the count at 1, the list is refreshed and the footer
                        // waits for a pull.
                        m_s32ReqOffset = m_listPlaybackFile.size();
                        m_s32ListTotal = requestlist.getTotal();
                        // An automatic follow-up runs only once per search. The adapter is not
                        // notified on this path, so files from the first page appear when the
                        // follow-up reply arrives.
                        if (m_s32ReqCnt < 1 && m_listPlaybackFile.size() < m_s32ListTotal) {
                            if (m_editMapLabel != null) {
                                m_editMapLabel.clear();
                                m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_date.getYear() + 1900, m_date.getMonth() + 1, m_date.getDate()));
                                m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
                                m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
                                m_editMapLabel.put("Offset", "S32,0,65535|" + m_s32ReqOffset);
                                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
                            }
                            m_s32ReqCnt++;
                            m_isLoading = true;
                        } else {
                            m_adapterPlaybackFile.notifyDataSetChanged();
                            m_listStructXmlParam.finishLoading();
                            m_isLoading = false;

                            // Once every reported file is loaded, the footer is switched to its
                            // all-loaded state.
                            if (m_s32ListTotal <= m_listPlaybackFile.size()) {
                                m_listStructXmlParam.finishAllLoading();
                            }
                        }
                    }
                    break;
                case MsgDefined.MSG_CLIENT_GET_LOG_FILE_VIDEO:
                // These replies only close the wait dialog; no list data is read from them.
                case MsgDefined.CMD_R_SEARCH_PLAYLIST:
                    m_dialogWait.dismiss();
                    break;
                default:
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_search:
                    // Same mode test as in onCreate: multi-channel mode asks for the record type
                    // first, other modes open the combined dialog.
                    if (NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2) {
                        // Guards against showing the dialog twice on repeated taps.
                        if (m_selectLogTypeDialog != null && !m_selectLogTypeDialog.isShowing()) {
                            m_selectLogTypeDialog.show();
                        }
                    } else {
                        showDialog();
                    }
                    break;
                case R.id.btn_play:
                    if (m_realView.isPlay()) {
                        m_realView.stopPlayback();
                        m_btnPlay.setBackgroundResource(R.drawable.replay_play);
                    } else {
                        if (m_s32ListNum != -1 && m_s32ListNum < m_listPlaybackFile.size()) {
                            m_btnPlay.setBackgroundResource(R.drawable.replay_stop);
                            m_realView.startPlayback(m_listPlaybackFile.get(m_s32ListNum).getFileName(), 0);
                        } else {
                            Log.e(TAG, "please search");
                        }
                    }
                    break;
                case R.id.btn_audio:
                    if (m_realView.isPlay()) {
                        // The button shows the action a tap will do, so the open-audio icon is set
                        // when audio is being closed, and the close-audio icon when it is opened.
                        if (m_realView.isAudio()) {
                            m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
                            m_realView.closeAudio();
                        } else {
                            m_btnAudio.setBackgroundResource(R.drawable.replay_close_audio);
                            m_realView.openAudio();
                        }
                    } else {
                        // Without playback, audio cannot be toggled, so the icon is reset to
                        // open-audio.
                        m_btnAudio.setBackgroundResource(R.drawable.replay_open_audio);
                        Log.e(TAG, "please play");
                    }
                    break;
                case R.id.btn_speed:
                    if (m_realView.isPlay()) {
                        // Toggles between fast and normal speed; as with audio, the icon shows the
                        // speed a tap will switch to.
                        if (m_realView.isFast()) {
                            m_btnSpeed.setBackgroundResource(R.drawable.replay_fast);
                            m_realView.setNormal();
                        } else {
                            m_btnSpeed.setBackgroundResource(R.drawable.replay_normal);
                            m_realView.setFast();
                        }
                    } else {
                        m_btnSpeed.setBackgroundResource(R.drawable.replay_fast);
                        Log.e(TAG, "please play");
                    }
                    break;
                case R.id.btn_back:
                    LogUtil.d("btn_back click");
                    // Unregisters the reply handler before finishing so late replies are no longer
                    // sent here.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    void showDialog() {
        // Builds a new view and dialog on each call, so the pickers start fresh every time rather
        // than keeping earlier choices.
        View view = getLayoutInflater().inflate(R.layout.dialog_replay, null);
        RelativeLayout layout_cloud = (RelativeLayout) view.findViewById(R.id.layout_cloud);
        m_sbCloud = (SlipButton) view.findViewById(R.id.sb_cloud);
        // The cloud row is always hidden in this dialog.
        layout_cloud.setVisibility(View.GONE);

        m_pickerCh = (HorizontalNumPicker) view.findViewById(R.id.hnp_channel);
        int count = NetManageAll.getSingleton().getCh();
        m_pickerCh.setChannel(count);

        m_pickerType = (HorizontalNumPicker) view.findViewById(R.id.hnp_type);
        String[] items = getResources().getStringArray(R.array.PlayBackSearchType);
        m_pickerType.setText(items);

        m_wheelUtil = new WheelUtil(view);
        m_wheelUtil.initDateTimePicker();

        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel month is treated as 1-based and stored 0-based, matching how the
                // request formatting adds 1 back.
                m_date.setYear(m_wheelUtil.getYear() - 1900);
                m_date.setMonth(m_wheelUtil.getMonth() - 1);
                m_date.setDate(m_wheelUtil.getDay());

                // The picker values are used directly as the channel and record-type numbers in
                // the request.
                m_s32Ch = m_pickerCh.getNum();
                m_s32Type = m_pickerType.getNum();

                m_winDialog.dismiss();
                // The combined dialog has no time picker, so the start time is set to midnight.
                m_startTime = "00.00.00";
                if (m_editMapLabel != null) {
                    m_editMapLabel.clear();
                    m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_date.getYear() + 1900, m_date.getMonth() + 1, m_date.getDate()));
                    m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
                    m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
                    // A new search always starts at offset 0.
                    m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
                }

                // The list and paging counters are reset after the request is sent. The reply is
                // handled through m_handler on this same thread, so it is processed after the
                // reset.
                m_listPlaybackFile.clear();
                m_adapterPlaybackFile.notifyDataSetChanged();
                m_isLoading = true;
                // Restores the load-more footer that finishAllLoading may have switched off for an
                // earlier search.
                m_listStructXmlParam.InitFooterView();

                m_s32ReqCnt = 0;
                m_s32ReqOffset = 0;
                m_s32ListTotal = 0;
            }
        });

        Button btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                // Cancelling sends no request, so the footer is marked done instead of waiting for
                // data.
                m_listStructXmlParam.finishAllLoading();
            }
        });

        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }


    /**
     * Called on a pull to load more. The work is posted one millisecond later on a new Handler, so
     * it runs after the list view's current callback returns.
     */
    @Override
    public void onLoad(PullableLoadMoreListView pullableLoadMoreListView) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // There are three cases. When idle and files remain, the next page is requested
                // from the current offset. While a request is pending, only the footer state
                // changes. When nothing remains, loading is finished.
                if (!m_isLoading && m_listPlaybackFile.size() < m_s32ListTotal) {
                    if (m_editMapLabel != null) {
                        m_editMapLabel.clear();
                        m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_date.getYear() + 1900, m_date.getMonth() + 1, m_date.getDate()));
                        m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
                        m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
                        m_editMapLabel.put("Offset", "S32,0,65535|" + m_s32ReqOffset);
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
                    }
                    m_isLoading = true;
                    // Resetting the counter lets this page's reply trigger one automatic
                    // follow-up, so each pull fetches up to two pages.
                    m_s32ReqCnt = 0;
                } else if (m_isLoading) {
                    // A request is already pending, so only the footer state changes and no second
                    // request goes out.
                    m_listStructXmlParam.changeState(1);
                } else {
                    m_listStructXmlParam.finishLoading();
                    m_isLoading = false;
                }
            }
        }.sendEmptyMessageDelayed(0, 1);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Keeps the chosen time as hours.minutes.00; for example, 9:05 gives "09.05.00".
        m_startTime = String.format("%02d.%02d.00", hourOfDay, minute);

        // The record type is taken from the list dialog only at this point, so changing the
        // checked entry without finishing the pickers does not affect searches.
        m_s32Type = m_selLogTypePos;

        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_date.getYear() + 1900, m_date.getMonth() + 1, m_date.getDate()));
            m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
            // The request carries the date, channel and type from the pickers and always starts at
            // offset 0.
            m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
        }

        // Same reset as the combined dialog's OK button: an empty list, the loading flag set, the
        // footer restored and all paging counters at zero.
        m_listPlaybackFile.clear();
        m_adapterPlaybackFile.notifyDataSetChanged();
        m_isLoading = true;
        m_listStructXmlParam.InitFooterView();

        m_s32ReqCnt = 0;
        m_s32ReqOffset = 0;
        m_s32ListTotal = 0;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // The picker month is already 0-based here, so unlike the wheel path it is stored without
        // subtracting 1.
        m_date.setYear(year - 1900);
        m_date.setMonth(monthOfYear);
        m_date.setDate(dayOfMonth);
        // Opens the time picker next; the search is sent only once a time is set.
        m_timePickerDialog.setVibrate(isVibrate());
        m_timePickerDialog.setCloseOnSingleTapMinute(false);
        m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first press of a held Back key closes the screen, the
        // same way the back button does.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            NetManageAll.getSingleton().registerHandler(null);
            m_bIsActivityFinished = true;
            finishActivity();
        }
        // Returns false for every key, so the event is never marked as consumed.
        return false;
    }

    public void finishActivity() {
        // Stops and releases the video view before finish, then plays the slide-out animation.
        if (m_realView.isPlay()) {
            m_realView.stopPlayback();
        }

        m_realView.destroy();

        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * 显示日期时间选择器
     */
    void showDateTimePickerDialog() {
        //选择日期
        m_selectLogTypeDialog.dismiss();
        m_datePickerDialog.setVibrate(isVibrate());
        m_datePickerDialog.setYearRange(2000, 2099);
        m_datePickerDialog.setCloseOnSingleTapDay(false);
        m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    /**
     * 按所选通道重新查询
     */
    private void searchByChannel() {
        // Searches again with the current date and type for the channel in m_s32Ch, starting from
        // offset 0 and discarding the files already listed.
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_date.getYear() + 1900, m_date.getMonth() + 1, m_date.getDate()));
            m_editMapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            m_editMapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
            m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetPlaybackTimeLabel);
        }

        m_listPlaybackFile.clear();
        m_adapterPlaybackFile.notifyDataSetChanged();
        m_isLoading = true;
        m_listStructXmlParam.InitFooterView();

        m_s32ReqCnt = 0;
        m_s32ReqOffset = 0;
        m_s32ListTotal = 0;

    }


    public boolean isAppOnForeground() {
        // Reports true only when a running process has this app's package name and foreground
        // importance; a null process list counts as not foreground.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isScreenLocked() {
        // True while the keyguard restricts input, as reported by KeyguardManager.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * 设置是否震动，默认false
     */
    private boolean isVibrate() {
        // Both pickers read this setting, so they never vibrate.
        return false;
    }
}
