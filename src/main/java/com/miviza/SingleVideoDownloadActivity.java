/*
 * Lets the user pick a day, channel and record type, fetches that day's recording segments from a
 * device in pages, draws them on a time bar, and starts, stops or resumes a download of a short
 * window from the device. onCreate and the dialog's OK button send the first GetPlaybackTime
 * request with Offset 0. Replies reach m_handler, which hands each page to processGetTimePlay;
 * that method keeps asking for the next page until Offset plus Ln reaches Total, then updates the
 * time bar. The start button builds three Calendars and sends a Download request. NmDownload
 * replies update m_s32DownloadStatus, which decides what the next press does.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructP2pDevInfo;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;
import com.view.HorizontalNumPicker;
import com.view.TimeBarRangeView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every request reads the selected day from the m_s32Year, m_s32Month and m_s32Day fields but
 * takes its hour, minute and second from the three Calendar fields. The click listener, the reply
 * handler and the request builders all share this state.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SingleVideoDownloadActivity extends MaBaseActivity {

    /****************************************************/
    /**DEFINE FOR LOG**/
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    /*************************************************/
    /**DEFINE FOR DATA**/
    /**Dialog Data**/
    private Context m_context = null;
    /**
     * Replaced on each showDialog call; the OK and Cancel listeners dismiss whichever dialog was
     * shown last.
     */
    private Dialog m_winDialog = null;
    private String m_strDid = null;                                /*DID*/
    private PowerManager.WakeLock m_wakeLock = null;
    /**
     * Shared by every request builder, each of which clears it before refilling it, so entries
     * from one request never leak into the next. Each value holds a prefix, then "|", then the
     * value.
     */
    private HashMap<String, String> m_mapLabel = new HashMap<>();  /*存储*/
    private LoadingDialog m_dialogWait;                           /*等待对话框*/
    /**
     * Rows from every GetPlaybackTime page are appended here with addAll, together with the Total
     * and Offset of the latest page.
     */
    private StructMuxList m_stMuxList = new StructMuxList();      /*列表*/
    /**
     * Holds the selected date and the Ts/Te segments drawn by m_timeBarView; the dialog's OK
     * button clears the segment list before a new day is requested.
     */
    private StructReplayTimeLine m_stReplayTimeLine = new StructReplayTimeLine();  /*时间*/
    private WheelUtil m_wheelUtil = null;
    private SlipButton m_sbCloud = null;
    private HorizontalNumPicker m_pickerCh = null;
    private HorizontalNumPicker m_pickerType = null;
    /**
     * Used both as the request name and to recognise the matching replies in m_handler.
     */
    private static final String m_strThirdLabelGet = "GetPlaybackTime";
    /**
     * Month is kept 1-based (Calendar.MONTH plus one) because it goes straight into the formatted
     * date strings.
     */
    private int m_s32Year = 0;   /*录像时间，年*/
    private int m_s32Month = 0;  /*录像时间，月*/
    private int m_s32Day = 0;    /*录像时间，日*/
    /**
     * Zero-based; the channel label adds one when displaying it.
     */
    private int m_s32Ch = 0;     /*录像通道*/
    private int m_s32Type = 0;   /*录像类型*/
    /**
     * Holds the last "Per" value received, so a progress reply without "Per" shows the previous
     * percentage again.
     */
    private int m_s32Percent = 0;              /*下载百分比*/
    /**
     * 0 = idle or stopped, 1 = started (Type 0 reply) or downloading, 2 = finished, 3 = interrupted and resumable
     * from m_s32BlockOffset.
     */
    private int m_s32DownloadStatus;
    /**
     * Seconds since midnight from a Type 3 reply; for example 3725 becomes 01:02:05 when resuming.
     */
    private int m_s32BlockOffset = 0;          /*下载块偏移*/
    /**
     * Added to the start position to form the end of the window; with 1, a start of 10:00:00 gives
     * an end of 10:01:00.
     */
    private int m_s32DownloadMins = 1;         /*下载时长*/
    /**
     * Stays null until a Type 0 reply supplies "Name"; until then, tapping the path row does
     * nothing.
     */
    private String m_strFileName;              /*文件名*/

    /**开始停止**/
    private Button m_btnStart = null;
    private TextView m_tvCh = null;
    private TextView m_tvPath = null;
    private TextView m_tvPercent = null;
    /**
     * Only the hour, minute and second fields are read by the request builders.
     */
    private Calendar m_calendarStart = null;
    private Calendar m_calendarEnd = null;
    private Calendar m_calendarBlock = null;
    private TimeBarRangeView m_timeBarView = null;

    /**
     * Views and the wait dialog are set up before the first request is sent, so the reply handler
     * can update them. The first GetPlaybackTime request starts paging at Offset 0.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        // Keeps the screen on while the activity is visible; the wake lock in onResume does the
        // same job at the power-manager level.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_single_replay_download);

        setBaseTitle(R.string.title_download_video);

        //TopPart
        changeBackgroundAndText(R.drawable.replay_search, 0);

        //get DID
        Intent intent = getIntent();
        // Device ID passed in by the caller; every request and the device-info lookup in
        // showDialog use it.
        m_strDid = intent.getStringExtra("IT_DID");

        m_btnStart = (Button) findViewById(R.id.btn_start);
        m_tvCh = (TextView) findViewById(R.id.tv_ch);
        m_tvPath = (TextView) findViewById(R.id.tv_path);
        m_tvPercent = (TextView) findViewById(R.id.tv_per);

        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.btn_start, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.layout_path, m_clickListener);

        m_timeBarView = (TimeBarRangeView) findViewById(R.id.tbv_time);
        // Any reply that has a label dismisses this dialog.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));

        /**初始化当前时间**/
        Calendar calendar = Calendar.getInstance();
        m_s32Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the month number used in requests.
        m_s32Month = calendar.get(Calendar.MONTH) + 1;
        m_s32Day = calendar.get(Calendar.DAY_OF_MONTH);

        /**暂时将通道偏移设置为0**/
        if (m_mapLabel != null) {
            m_mapLabel.clear();
            // Date is formatted as a zero-padded four-digit year, two-digit month and two-digit
            // day joined by dots.
            m_mapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
            m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            m_mapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
            m_mapLabel.put("Offset", "S32,0,65535|" + 0);
            // The reply comes back through m_handler under the GetPlaybackTime label and continues
            // in processGetTimePlay.
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_mapLabel, R.array.GetPlaybackTimeLabel);

            /*存储时间段*/
            m_stReplayTimeLine.setYear(m_s32Year);
            m_stReplayTimeLine.setMon(m_s32Month);
            m_stReplayTimeLine.setDay(m_s32Day);
            m_timeBarView.setVideoTime(m_stReplayTimeLine);
        }

        /*设置通道*/
        m_tvCh.setText(getString(R.string.all_ch) + ": " + (m_s32Ch + 1));

        /**默认状态为停止下载**/
        m_s32DownloadStatus = 0;
        // Initialised to now, so a stop request built before any start still has valid time
        // fields.
        m_calendarStart = Calendar.getInstance();
        m_calendarEnd = Calendar.getInstance();
        m_calendarBlock = Calendar.getInstance();
    }

    /*****************************************************/
    /*点击监听*/
    /***/
    public final View.OnClickListener m_clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                //返回
                case R.id.btn_back:
                    // Passes null to registerHandler before the activity finishes.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finishActivity();
                    break;

                //请求录像列表
                case R.id.btn_menu:
                    showDialog();
                    break;

                //开始下载，停止下载
                case R.id.btn_start:
                    // Status 1 sends a stop, status 3 resumes from the saved offset, and 0 or 2
                    // starts fresh from the time bar position.
                    if (m_s32DownloadStatus == 1) {
                        /**1.停止下载**/
                        m_s32DownloadStatus = 0;
                        reqStopDownLoad(m_calendarStart, m_calendarEnd, m_calendarBlock);
                    } else if (m_s32DownloadStatus == 3) {
                        /**2.开始方式1：以后部分断续块偏移开始下载**/
                        int s32Hour = m_s32BlockOffset / 3600;
                        int s32Min = (m_s32BlockOffset - s32Hour * 3600) / 60;
                        int s32Sec = (m_s32BlockOffset - s32Hour * 3600 - s32Min * 60);
                        m_calendarBlock.set(Calendar.HOUR_OF_DAY, s32Hour);
                        m_calendarBlock.set(Calendar.MINUTE, s32Min);
                        m_calendarBlock.set(Calendar.SECOND, s32Sec);
                        reqStartDownload(m_calendarStart, m_calendarEnd, m_calendarBlock);
                    } else {
                        /**3.开始方式2：从时间起点开始下载***/
                        /*获取时间条起始时间*/
                        int s32timeNow = m_timeBarView.play();
                        if (s32timeNow != 0) {
                            return;
                        }

                        s32timeNow = m_timeBarView.getTimeNow();
                        // Position in seconds since midnight; a negative value shows a failure
                        // toast and sends nothing.
                        if (s32timeNow >= 0) {
                            int s32Hour = s32timeNow / 3600;
                            int s32Min = (s32timeNow - s32Hour * 3600) / 60;
                            int s32Sec = (s32timeNow - s32Hour * 3600 - s32Min * 60);
                            m_calendarStart.set(Calendar.HOUR_OF_DAY, s32Hour);
                            m_calendarStart.set(Calendar.MINUTE, s32Min);
                            m_calendarStart.set(Calendar.SECOND, s32Sec);

                            /*暂时赋值起始时间*/
                            m_calendarBlock.set(Calendar.HOUR_OF_DAY, s32Hour);
                            m_calendarBlock.set(Calendar.MINUTE, s32Min);
                            m_calendarBlock.set(Calendar.SECOND, s32Sec);

                            /*设置结束时间*/
                            s32timeNow = Math.min(s32timeNow + 60 * m_s32DownloadMins, 24 * 3600 - 1);
                            int s32Hour2 = s32timeNow / 3600;
                            int s32Min2 = (s32timeNow - s32Hour2 * 3600) / 60;
                            int s32Sec2 = s32timeNow - s32Hour2 * 3600 - s32Min2 * 60;
                            m_calendarEnd.set(Calendar.HOUR_OF_DAY, s32Hour2);
                            m_calendarEnd.set(Calendar.MINUTE, s32Min2);
                            m_calendarEnd.set(Calendar.SECOND, s32Sec2);

                            /*开始下载*/
                            reqStartDownload(m_calendarStart, m_calendarEnd, m_calendarBlock);
                        } else {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                            return;
                        }
                    }
                    break;

                //跳转至下载列表
                case R.id.layout_path:
                    // Opens local playback only after a Type 0 reply has named the file and that
                    // file exists in the local video directory.
                    if (m_strFileName != null) {
                        if (isExistFile(m_strFileName)) {
                            intent = new Intent();
                            intent.setClass(m_context, MaLocalReplayActivity.class);
                            intent.putExtra("PATH", m_strFileName);
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*判断是否存在这个录像*/
    private boolean isExistFile(String strName) {
        // Resolves the name against the application's local video directory, the same path that
        // reqStartDownload registers as the download path.
        File file = new File(MaApplication.getLocalVideoPath(), strName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * finish the current activity
     */
    public void finishActivity() {
        // Sets the finished flag before finish(); the slide animation is applied after finish().
        m_bIsActivityFinished = true;
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /*****************************************************/
    /**HANDLER消息处理**/
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /*父类处理消息*/
            super.handleMessage(msg);
            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocMsg = (StructDocument) msg.obj;
                // A reply without a label is ignored, and the wait dialog is left as it is.
                if (stDocMsg.getLabel() == null) {
                    return;
                }
                if (m_dialogWait != null) {
                    m_dialogWait.dismiss();
                }

                /**获取时间制定时间段录像列表**/
                if (stDocMsg.getLabel().equals(m_strThirdLabelGet)) {
                    processGetTimePlay(stDocMsg);
                } else if (stDocMsg.getLabel().equals("NmDownload")) {
                    /**下载返回提示**/
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocMsg.getDocument());
                    if (mapLabel == null) {
                        return;
                    }
                    String strArrTmpTypeStatus[] = getResources().getStringArray(R.array.DownReplayStatus);
                    // Indexes 0 to 3 of the status strings are used below, so the array must have
                    // exactly four entries; a reply without "Type" is dropped.
                    if ((strArrTmpTypeStatus.length != 4) || !mapLabel.containsKey("Type") || mapLabel.get("Type") == null) {
                        return;
                    }
                    int s32Type = XmlDevice.getS32Value(mapLabel.get("Type"));
                    // Type values 0 to 3 map to started, progress, finished and interrupted; any
                    // other value changes nothing.
                    if (s32Type == 0) {
                        /**0:开始下载**/
                        if (mapLabel.containsKey("Name") && mapLabel.get("Name") != null) {
                            m_strFileName = XmlDevice.getStrResult(mapLabel.get("Name"));
                            m_tvPath.setText(getString(R.string.all_name) + ": " + m_strFileName);
                        }
                        m_tvPercent.setText(strArrTmpTypeStatus[0]);
                        m_btnStart.setText(R.string.all_stop);
                        // Status becomes 1 after a Type 0 reply, so the button, now showing Stop,
                        // sends a stop request.
                        m_s32DownloadStatus = 1;

                    } else if (s32Type == 1) {
                        /**1:正在下载**/
                        m_s32DownloadStatus = 1;
                        // If "Per" is missing, the previous percentage is displayed.
                        if (mapLabel.containsKey("Per") && mapLabel.get("Per") != null) {
                            m_s32Percent = XmlDevice.getS32Value(mapLabel.get("Per"));
                        }
                        m_tvPercent.setText(strArrTmpTypeStatus[1] + "  " + m_s32Percent + "%");
                        m_btnStart.setText(R.string.all_stop);

                    } else if (s32Type == 2) {
                        /**2: 下载结束**/
                        m_tvPercent.setText(strArrTmpTypeStatus[2]);
                        m_btnStart.setText(R.string.all_start);
                        m_s32DownloadStatus = 2;

                    } else if (s32Type == 3) {
                        /**3:下载中断，可从块偏移继续**/
                        if (mapLabel.containsKey("Offset") && mapLabel.get("Offset") != null) {
                            m_s32BlockOffset = XmlDevice.getS32Value(mapLabel.get("Offset"));
                        }
                        m_tvPercent.setText(strArrTmpTypeStatus[3]);
                        m_btnStart.setText(R.string.all_start);
                        m_s32DownloadStatus = 3;
                    }
                }
            }
        }
    };

    /**
     * 处理接收回放时间
     */
    private void processGetTimePlay(StructDocument doc) {
        StructMuxData muxData = XmlDevice.parseMuxDataFour(doc.getDocument(), "Client", m_strThirdLabelGet);
        if (muxData == null) {
            return;
        }
        int s32Total = 0;
        int s32Offset = 0;
        int s32Ln = 0;
        /**获取标签值**/
        if (muxData.getMapLabel() != null) {
            HashMap<String, String> mapLabel = muxData.getMapLabel();
            /**Date**/
            if (mapLabel.containsKey("Date") && mapLabel.get("Date") != null) {
                // The date is used only if it parses into exactly three parts (year, month, day).
                int tmpDate[] = XmlDevice.getStrXmlDate(mapLabel.get("Date"));
                if (tmpDate != null && tmpDate.length == 3) {
                    m_stReplayTimeLine.setYear(tmpDate[0]);
                    m_stReplayTimeLine.setMon(tmpDate[1]);
                    m_stReplayTimeLine.setDay(tmpDate[2]);
                }
            }

            /**Ch**/
            if (mapLabel.containsKey("Ch") && mapLabel.get("Ch") != null) {
                // The channel label follows the channel echoed in the reply, shown 1-based.
                m_tvCh.setText(getString(R.string.all_ch) + ": " + (XmlDevice.getS32Value(mapLabel.get("Ch")) + 1));
            }

            /**Total**/
            if (mapLabel.containsKey("Total") && mapLabel.get("Total") != null) {
                s32Total = XmlDevice.getS32Value(mapLabel.get("Total"));
            }

            /**Offset**/
            if (mapLabel.containsKey("Offset") && mapLabel.get("Offset") != null) {
                s32Offset = XmlDevice.getS32Value(mapLabel.get("Offset"));
            }

            /**Ln**/
            if (mapLabel.containsKey("Ln") && mapLabel.get("Ln") != null) {
                s32Ln = XmlDevice.getS32Value(mapLabel.get("Ln"));
            }
        }
        /**获取数据**/
        StructMuxList muxList = null;
        if (muxData.getMuxList() != null) {
            muxList = muxData.getMuxList();
            // Rows with both Ts and Te are added to the timeline for drawing. Rows missing either
            // are still appended to m_stMuxList below.
            for (int i = 0; i < muxList.getLabelData().size(); i++) {
                /**具体记录**/
                HashMap<String, String> mapData = (HashMap<String, String>) muxList.getLabelData().get(i);
                if (mapData != null) {
                    if (mapData.containsKey("Ts") && mapData.containsKey("Te") && mapData.get("Ts") != null && mapData.get("Te") != null) {
                        /**如果回传数据有效，将其添加进时间条进行绘图**/
                        m_stReplayTimeLine.addReplayTimeLine(XmlDevice.getS32Value(mapData.get("Ts")), XmlDevice.getS32Value(mapData.get("Te")));
                    }
                }
            }
        }

        /**添加至总列表中**/
        if (muxList != null) {
            m_stMuxList.getLabelData().addAll(muxList.getLabelData());
        }

        m_stMuxList.setTotal(s32Total);
        m_stMuxList.setOffset(s32Offset);

        // 判断是否发送下一响应包
        s32Offset += s32Ln;
        if (s32Offset < s32Total) {
            /**继续请求**/
            if (m_mapLabel == null) {
                return;
            }
            // The next page is requested with the current selection fields, so a selection changed
            // mid-paging is used for the remaining pages.
            m_mapLabel.clear();
            m_mapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
            m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
            m_mapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
            m_mapLabel.put("Offset", "S32,0,65535|" + s32Offset);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_mapLabel, R.array.GetPlaybackTimeLabel);
        } else {
            // The bar is updated only after the last page; with no segments at all it is reset
            // instead.
            if (m_stReplayTimeLine.getListTime().size() > 0) {
                m_timeBarView.setVideoTime(m_stReplayTimeLine);
            } else {
                m_timeBarView.reset();
            }
        }
    }

    /**
     * 显示对话框
     */
    void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_replay, null);
        RelativeLayout rlCloud = (RelativeLayout) view.findViewById(R.id.layout_cloud);
        m_sbCloud = (SlipButton) view.findViewById(R.id.sb_cloud);
        rlCloud.setVisibility(View.GONE);
        m_pickerCh = (HorizontalNumPicker) view.findViewById(R.id.hnp_channel);

        /**通道**/
        StructP2pDevInfo stP2pDevInfo = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
        if (stP2pDevInfo != null) {
            m_pickerCh.setChannel(stP2pDevInfo.getVideoCh());
        } else {
            m_pickerCh.setChannel(1);
        }

        m_pickerType = (HorizontalNumPicker) view.findViewById(R.id.hnp_type);
        String strTmpType[] = getResources().getStringArray(R.array.PlayBackSearchType);
        m_pickerType.setText(strTmpType);

        m_wheelUtil = new WheelUtil(view);
        // Passes the month minus one; the value read back from getMonth is stored directly as the
        // month used in requests.
        m_wheelUtil.initDateTimePicker(m_s32Year, m_s32Month - 1, m_s32Day);

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old segments are cleared so the new day's pages do not mix with the previous
                // day's.
                m_stReplayTimeLine.getListTime().clear();
                m_s32Year = m_wheelUtil.getYear();
                m_s32Month = m_wheelUtil.getMonth();
                m_s32Day = m_wheelUtil.getDay();
                m_s32Ch = m_pickerCh.getNum();
                m_s32Type = m_pickerType.getNum();

                m_winDialog.dismiss();
                /**暂时将通道偏移设置为0**/
                if (m_mapLabel != null) {
                    m_mapLabel.clear();
                    m_mapLabel.put("Date", "DAT,10|" + String.format("%04d.%02d.%02d", m_s32Year, m_s32Month, m_s32Day));
                    m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
                    m_mapLabel.put("RecordType", "TYP,ALL|" + m_s32Type);
                    // Paging for the new selection starts again at row 0.
                    m_mapLabel.put("Offset", "S32,0,65535|" + 0);
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client",
                            m_strThirdLabelGet, m_mapLabel, R.array.GetPlaybackTimeLabel);

                    /**存储时间点**/
                    m_stReplayTimeLine.setYear(m_s32Year);
                    m_stReplayTimeLine.setMon(m_s32Month);
                    m_stReplayTimeLine.setDay(m_s32Day);
                    m_timeBarView.setVideoTime(m_stReplayTimeLine);
                }
            }
        });

        /*按钮 取消 触发响应*/
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_winDialog.dismiss();
            }
        });

        /*显示对话框*/
        m_winDialog = new Dialog(m_context, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**请求开启下载**/
    private void reqStartDownload(Calendar m_calendarStart, Calendar m_calendarEnd, Calendar m_calendarBlock) {
        NetManageAll.getSingleton().setDownLoadPath(m_handler, m_strDid, MaApplication.getLocalVideoPath());
        if (m_mapLabel == null) {
            return;
        }
        m_mapLabel.clear();
        m_mapLabel.put("DateTimeS", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month,
                m_s32Day, m_calendarStart.get(Calendar.HOUR_OF_DAY), m_calendarStart.get(Calendar.MINUTE), m_calendarStart.get(Calendar.SECOND)));

        m_mapLabel.put("DateTimeE", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month,
                m_s32Day, m_calendarEnd.get(Calendar.HOUR_OF_DAY), m_calendarEnd.get(Calendar.MINUTE), m_calendarEnd.get(Calendar.SECOND)));

        // Start and stop requests carry the same window fields and differ only in this Ctrl entry.
        m_mapLabel.put("Ctrl", "TYP,Start|0");
        m_mapLabel.put("DateTimeOffset", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month,
                m_s32Day, m_calendarBlock.get(Calendar.HOUR_OF_DAY), m_calendarBlock.get(Calendar.MINUTE), m_calendarBlock.get(Calendar.SECOND)));
        m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client",
                "Download", m_mapLabel, R.array.DownloadPlaybackLabel);
    }

    /**请求停止下载**/
    private void reqStopDownLoad(Calendar m_calendarStart, Calendar m_calendarEnd, Calendar m_calendarBlock) {
        if (m_mapLabel == null) {
            return;
        }
        m_mapLabel.clear();
        m_mapLabel.put("DateTimeS", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month,
                m_s32Day, m_calendarStart.get(Calendar.HOUR_OF_DAY), m_calendarStart.get(Calendar.MINUTE), m_calendarStart.get(Calendar.SECOND)));

        m_mapLabel.put("DateTimeE", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month,
                m_s32Day, m_calendarEnd.get(Calendar.HOUR_OF_DAY), m_calendarEnd.get(Calendar.MINUTE), m_calendarEnd.get(Calendar.SECOND)));
        m_mapLabel.put("DateTimeOffset", "DTA,19|" + String.format("%04d.%02d.%02d.%02d.%02d.%02d", m_s32Year, m_s32Month,
                m_s32Day, m_calendarBlock.get(Calendar.HOUR_OF_DAY), m_calendarBlock.get(Calendar.MINUTE), m_calendarBlock.get(Calendar.SECOND)));
        m_mapLabel.put("Ctrl", "TYP,stop|1");
        m_mapLabel.put("Ch", "S32,0,65535|" + m_s32Ch);
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client",
                "Download", m_mapLabel, R.array.DownloadPlaybackLabel);
    }


    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is created on the first resume and acquired if it is not already held;
        // onStop releases it.
        if (m_wakeLock == null) {
            // Uses a bright-screen wake lock tagged with TAG; ON_AFTER_RELEASE lets the screen
            // stay on briefly after release.
            m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
    }

    /**
     * Releases the wake lock taken in onResume; the isHeld check keeps a second stop from
     * releasing a lock that is not held.
     */
    protected void onStop() {
        super.onStop();
        LogUtil.d("onStop()");
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
    }

}
