/*
 * Message and command codes as 16-bit constants, grouped by high digits: 0x000x and 0x1xxx for
 * push-server and client messages, 0x2FFx for local states, 0x7xxx for CMS, 0x8xxx for home
 * control, 0x9xxx for requests and reads, and 0xAxxx mostly for settings. A char holds 0 to 0xFFFF
 * unsigned, so codes such as 0xAA55 fit without sign problems. Almost all are char, but two are
 * int.
 */
package com.database;

/**
 * 消息定义
 */
public class MsgDefined {
    //head:
    public static final char ALL_HEAD        = 0xAA55;
    //wei zhi  xiao xi
    public final static char CMD_XML         = 0x1234;
    //请求登陆
    public final static char CMD_REQ_LOGIN   = 0x9A00;
    //前向
    public final static char CMD_PING        = 0x9001;
    //停止播放视频
    public final static char CMD_STOP_VIDEO  = 0x9003;
    //关闭声音
    public final static char CMD_AUDIO_OFF   = 0x9005;
    //开启对讲
    public final static char CMD_TALK_ON     = 0x9006;
    //关闭对讲
    public final static char CMD_TALK_OFF    = 0x9007;
    //发送对讲数据
    public final static char CMD_TALK_DATA   = 0x9008;
    //用户端类型
    public final static char CMD_DECIVE_TYPE = 0x9009;
    //请求开门
    public final static char CMD_OPEN_DOOR   = 0x90A5;
    //请求缩略图
    public final static char CMD_R_DEV_PIC_SIZE  = 0xAB00;
    //报警信息
    public final static char CMD_R_ALARMINFO = 0x9600;

    //刷新所有报警信息
    public final static char CMD_ALARM_UPDATE     = 0x9010;
    //search user's conversation info
    public final static char MSG_CLIENT_GET_MESSAGE_PUSH_LOG  = 0x10A3;
    /**
     * The count code sits one below its list code here (0x10A2 against 0x10A3). Other pairs below
     * put the count above, so neither value can be derived from the other.
     */
    public final static char MSG_CLIENT_GET_MESSAGE_PUSH_LOG_COUNT=0x10A2;
    /**
     * Both read-by variants stay in the 0x10Ax family: 0x10A4 and 0x10A9.
     */
    public final static char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYID = 0x10A4;
    public final static char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYPUSHUSERID = 0x10A9;

    //*****************CMS******************
    //请求视频
    public final static char CMD_CMS_REQUEST_VIDEO = 0x7000;
    //停止视频
    public final static char CMD_CMS_STOP_VIDEO    = 0x7001;
    //开启回放
    public final static char CMD_CMS_START_PLAYBACK = 0x7002;
    //开启子画面
    public final static char CMD_CMS_START_SUBVIDEO = 0x7003;
    //停止子画面
    public final static char CMD_CMS_STOP_SUBVIDEO  = 0x7004;
    //校时
    public final static char CMD_CMS_NTP            = 0x7005;
    //对讲请求
    public final static char CMD_CMS_TALK_ON        = 0x7006;
    //关闭对讲
    public final static char CMD_CMS_TALK_OFF       = 0x7007;
    //关闭回放
    public final static char CMD_CMS_STOP_PLAYBACK  = 0x7008;
    //开启声音
    public final static char CMD_CMS_AUDIO_ON       = 0x7009;
    //**************************************
    //请求播放视频
    public final static char CMD_START_VIDEO        = 0x9002;

    //请求开启子窗口
    public final static char CMD_START_SUBVIDEO = 0x90A2;

    //开启声音
    public final static char CMD_AUDIO_ON = 0x9004;
/*****************服务端收/客户端发*******************/
    //检测，保持连接的心跳信号
    public final static char CP_MSG_ONLINE = 0x3000;


    //登录消息
    public final static char  MSG_CLIENT_LOGIN = 0x1000;
    //心跳消息 用户状态
    public final static char  MSG_CLIENT_HEARTBEAT = 0x1002;

    //请求用户提报警 及报警视屏信息
    public final static char  MSG_CLIENT_SEND_RECEIVING_ALARM = 0x1018;


    //扩充内容的登录消息
    public final static char  MSG_CLIENT_LOGIN_EX = 0x1008;
    //扩充内容的心跳消息
    public final static char  MSG_CLIENT_HEARTBEAT_EX = 0x1006;
    //推送服务器新的消息
    public final static char  MSG_SERVER_NEW_MESSAGEPUSH_INFO = 0x0008;

    //获取推送服务器所有在线设备状态回应
    public final static char  MSG_CLIENT_GET_ONLINE_DEV = 0x1003;
    /**
     * Shares the 0x000x range with 0x0005, 0x0008 and 0x000b, not the 0x1xxx range used by the
     * other client messages.
     */
    public final static char  MSG_CLIENT_GET_PUSH_LOG = 0x0007;
    //DVR在线信息[推送服务器]
    public final static char  MSG_DVR_ONLINE_INFO = 0x0005;
    //hub/3g/dvr,3G路由器,路由器,DVR主机状态信息,告警信息[推送服务器]
    public final static char  MSG_DVR_HOST_STATUS_INFO = 0x000b;
    //根据scan_id获得新的文字告警请求
    public final static char  MSG_CLIENT_GET_NEW_TEXT_ALARM = 0x1098;

    //根据id获得用户信息
    public final static char  MSG_CLIENT_GET_COM_USER_REG_INFO_BY_ID = 0x1048;
    public final static char  MSG_CLIENT_GET_PERMISS_BY_ID = 0x1021;
    public final static char  MSG_CLIENT_GET_LOG_FILE_VIDEO = 0x111C;//获取CMS历史视屏文件
    /**
     * Here the count is one above the list code: 0x111C lists, 0x111D counts.
     */
    public final static char  MSG_CLIENT_GET_LOG_FILE_VIDEO_COUNT = 0x111D;
    //获取所有告警信息请求
    public final static char  MSG_CLIENT_GET_ALL_ALARM_INFO = 0x1090;
    /**
     * This pair also puts the count above: 0x1090 lists, 0x1091 counts.
     */
    public final static char  MSG_CLIENT_GET_ALL_ALARM_COUNT = 0x1091;
    /**
     * This unread pair is reversed: 0x1186 lists and 0x1185 counts, one below.
     */
    public final static char  MSG_CLIENT_GET_ALL_UNREAD_ALARM_INFO = 0x1186;
    public final static char  MSG_CLIENT_GET_ALL_UNREAD_ALARM_COUNT = 0x1185;

    /**
     * Declared int, not char. 0xFEFE still fits in a char, and comparing a char code with it works
     * through int promotion, but assigning it to a char needs a cast.
     */
    public final static int CMD_DEV_CLOSED = 0xFEFE;

    /**
     * Also int. Its value, 0x413, has only three hex digits and lies outside every range above.
     */
    public final static int CMD_REPLAY_DAYTLINE_RES = 0x413;


    //*****************DVR发送*******************
    //中断回传消息
    public final static char CMD_R_3G_INFO  = 0x9B00;
     //移动侦测警告状态传递
    public final static char CMD_R_AUTOSW_STATUS  = 0x9B01;
    //场景模式
    public final static char CMD_R_SCENE_MODE = 0x9B07 ;

    /**
     * It sits next to the settings codes: 0xA111 is one above CMD_S_CHN_ANALOG (0xA110), and
     * CMD_S_CHN_ANA (0xA10F) is one below.
     */
    public final static char CMD_G_CHN_ANALOG = 0xA111;


    /**DVR Control**/
    public final static char CMD_R_DEV_INFO = 0x9800;
    /**
     * Each read code here differs from its set code by 0x1000: 0x9100 pairs with CMD_S_DEV_PARA
     * 0xA100, and 0x9101 with CMD_S_DEV_PART_PARA 0xA101.
     */
    public final static char CMD_R_DEV_PARA = 0x9100;
    public final static char CMD_R_PANEL_INFO = 0x9810;
    //get log
    public final static char CMD_R_LOG = 0x9700;

    /**
     * Playback codes share the 0x99xx block: 0x9900 search playlist, 0x9903 play, 0x9905 stop and
     * 0x9907 month file type.
     */
    public final static char CMD_PLAYBACK_PLAY=0x9903;
    public final static char CMD_PLAYBACK_STOP = 0x9905;

    public final static char CMD_R_DEV_PART_PARA = 0x9101;
    public final static char CMD_S_MOTION_ALARM = 0xA901;
    public final static char CMD_S_AUTOSWCTL = 0xA900;
    public final static char CMD_S_CHN_ANALOG = 0xA110;
    public final static char CMD_S_CHN_ANA = 0xA10F;
    /**
     * The matching OK code keeps the high byte and sets the low byte to 0xFF: 0xA400 gives 0xA4FF,
     * and update's 0xA500 gives 0xA5FF.
     */
    public final static char CMD_S_REBOOT = 0xA400;
    public final static char CMD_S_REBOOT_OK = 0xA4FF;
    public final static char CMD_S_RESTORE = 0xA700;
    /**
     * The (char) cast does not change the value, since any literal up to 0xFFFF already fits in a
     * char. Lines with and without it behave the same.
     */
    public final static char CMD_S_PANEL_RESTORE = (char)0xA755;
    public final static char CMD_S_UPDATE = 0xA500;
    public final static char CMD_S_UPDATE_OK = 0xA5FF;
    public final static char CMD_S_UPDATEMCU = 0xA501;
    public final static char CMD_S_DEV_PART_PARA = 0xA101;
    public final static char CMD_S_DEV_PARA = 0xA100;
    public final static char CMD_S_PANEL_STAT = (char)0xA800;
    public final static char CMD_S_LOCK_DVR = (char)0xAA0A;
    public final static char CMD_S_SCENE_MODE = (char)0xA907;
    public final static char CMD_S_FROMAT_HDD = (char)0xA43A;    //CMD_S_FORMATDVR
    public final static char CMD_S_PTZ = (char)0xA300;
    //3G CONTROL
    public final static char CMD_S_3GCTL = (char)0xAA00;
    public final static char CMD_S_3G_REPOWER = (char)0xAA05;
    public final static char CMD_S_TICK_SYN = (char)0xA655;
    public final static char CMD_S_NTP = (char)0xA600;

    public final static char CMD_R_MONTH_FILETYPE= (char)0x9907;
    /**
     * The 0x2FFx codes form their own small block: 0x2FFC wrong data, 0x2FFD P2P init finished,
     * 0x2FFE device search and 0x2FFF timeout.
     */
    public final static char CMD_SEARCH_DEV= (char)0x2FFE;
    public final static char CMD_P2P_INIT_FINISHED = (char)0x2FFD;
    public final static char CMD_RECV_DATA_WRONG = (char)0x2FFC;
    public final static char CMD_TIME_OUT = (char)0x2FFF;//超时关闭socket
    /**DVR Control**/

    public final static char CMD_SEND_SPEED = (char)0x9020;
    public final static char CMD_R_SEARCH_PLAYLIST = (char)0x9900;



    /**HOME CONTROL**/
    public final static char HOME_R_USER_PARA = 0x8010;
    /**
     * Home read/set pairs use different steps. User parameters differ by 1 (0x8010, 0x8011).
     * Status and scene differ by 0x10 (0x8020 to 0x8030, 0x8021 to 0x8031).
     */
    public final static char HOME_S_USER_PARA = 0x8011;

    public final static char HOME_R_DEV_STATUS = 0x8020;
    public final static char HOME_S_DEV_STATUS = 0x8030;

    public final static char HOME_R_UPDATE_FLAG = 0x8002;
    public final static char HOME_R_SCENE_MODE = 0x8021;
    public final static char HOME_S_SCENE_MODE = 0x8031;//Set Scene

    public final static char HOME_REQ_SYSTEM = 0x8000;
    public final static char HOME_R_SYS_OPT = 0x8001;

    /**
     * In the add, delete, edit and read-all blocks, the low nibble picks the target: 0 area, 1
     * device, 2 video, 3 sensor. The next digit picks the action: 7 add, 8 delete, 9 edit, 6 read
     * all. For example, delete video is 0x8080 + 2 = 0x8082.
     */
    public final static char HOME_ADD_AREA = 0x8070;
    public final static char HOME_ADD_DEVICE = 0x8071;
    public final static char HOME_ADD_VIDEO = 0x8072;
    public final static char HOME_ADD_SENSOR = 0x8073;

    public final static char HOME_DEL_AREA = 0x8080;
    public final static char HOME_DEL_DEVICE = 0x8081;
    public final static char HOME_DEL_VIDEO = 0x8082;
    public final static char HOME_DEL_SENSOR = 0x8083;

    public final static char HOME_EDIT_AREA = 0x8090;
    public final static char HOME_EDIT_DEVICE = 0x8091;
    public final static char HOME_EDIT_VIDEO = 0x8092;
    public final static char HOME_EDIT_SENSOR = 0x8093;

    public final static char HOME_R_ALL_AREA = 0x8060;
    public final static char HOME_R_ALL_DEVICE = 0x8061;
    public final static char HOME_R_ALL_VIDEO = 0x8062;
    public final static char HOME_R_ALL_SENSOR = 0x8063;

    /**
     * These two extend the 0x806x read-all block past the four per-target codes, with all-info at
     * 0x8064 and area devices at 0x8065.
     */
    public final static char HOME_R_AREA_DEV = 0x8065;
    public final static char HOME_R_ALL_INFO = 0x8064;
    /**HOME CONTROL**/
}
