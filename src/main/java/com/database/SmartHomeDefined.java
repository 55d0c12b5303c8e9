/*
 * Holds the integer codes and lookup tables that the app shares for smart-home devices: device
 * type numbers, switch states, parameter slots, command codes and open/close work modes. It also
 * holds two maps that turn a scene action key into an icon resource and a label resource.
 * Everything is static, so callers read the fields directly and never create an instance. Static
 * initializers fill both maps once, when the class loads. The two maps hold the same 24 keys, so
 * any action string found in one also has an entry in the other.
 */
package com.database;

import com.belmemex.R;

import java.util.HashMap;
import java.util.Map;

public class SmartHomeDefined {

	/**
	 * Device type codes run downward from 35 to 0 with no gaps or repeats, and 35 is the catch-all
	 * for a type that matches none of the others.
	 */
	public final static int DEVICE_UNOKOWN				= 35;		//未知设备
	public final static int DEVICE_KEY_BOARD			= 34;		//模拟按键
	public final static int DEVICE_DOOR_BELL			= 33;		//门禁按键
	public final static int DEVICE_IP_CAMERA			= 32;		//IPCamera
	public final static int DEVICE_FSK_RGB_LED			= 31;		//RGB子设备
	public final static int DEVICE_SENSOR				= 30;		//传感器
	public final static int DEVICE_FISH_FEED_DEV		= 29;		//鱼虫设备
	public final static int DEVICE_LED_RAY				= 28;		//Led_Ray
	public final static int DEVICE_LED_LOOP				= 27;		//Led_Loop
	public final static int DEVICE_SENCE_SWITCH			= 26;		//场景开关
	public final static int DEVICE_EMERGENCY_BUTTOM		= 25;		//紧急按钮
	public final static int DEVICE_IR_REMOTE			= 24;		//红外遥控器
	public final static int DEVICE_IR_REPEATER			= 23;		//红外转发
	public final static int DEVICE_IAS					= 22;		//IAS
	public final static int DEVICE_COLOR_TEMP_LED		= 21;		//ColorTemperatureLED
	public final static int DEVICE_LEVEL_LED			= 20;		//LEVELLED
	public final static int DEVICE_COLOR_LED			= 19;		//ColorLED
	public final static int DEVICE_E_WINDOW				= 18;		//电动窗
	public final static int DEVICE_SOCKET				= 17;		//智能插座
	public final static int DEVICE_BACKGROUND_MUSIC		= 16;		//背景音乐
	public final static int DEVICE_WIND_LIGHT_RAIN		= 15;		//风光雨
	public final static int DEVICE_INFRADE_TRANSMIT		= 14;		//红外转发器
	public final static int DEVICE_CO_SENSOR			= 13;		//一氧化碳传感器
	public final static int DEVICE_DOOR_LOCK			= 12;		//智能门锁
	public final static int DEVICE_INFRA				= 11;		//红外
	public final static int DEVICE_DOOR_MAGNET			= 10;		//门磁感应
	public final static int DEVICE_TEMP					= 9;		//温度感应
	public final static int DEVICE_CURTAIN				= 8;		//窗帘
	public final static int DEVICE_LIGHT				= 7;		//灯光开关
	public final static int DEVICE_WL_ALARM				= 6;		//无线报警器
	public final static int DEVICE_REMOTER				= 5;		//无线遥控
	public final static int DEVICE_PROBE				= 4;		//探头
	public final static int DEVICE_GAS					= 3;		//燃气
	public final static int DEVICE_WATER				= 2;		//水浸
	public final static int DEVICE_SMOKE				= 1;		//烟雾
	public final static int DEVICE_SWITCH				= 0;		//开关设备
	/**
	 * Second name for the unknown type, equal to DEVICE_UNOKOWN (35). Either name can be used as a
	 * switch case label, but not both in the same switch, because duplicate constant labels do not
	 * compile.
	 */
	public static final int DEVICE_UNKOWN				= DEVICE_UNOKOWN;		//未知
	
	
	//智能插座状态定义
	public final static int SW_SWITCH_ON	=	0x01;		//ON
	/**
	 * Switch states are 1 to 3 (on, off, stop). The same numbers reappear as ZB_OPEN, ZB_CLOSE and
	 * ZB_STOP and as the first three SW_STATUS slots, so a value means something only together
	 * with the field it is read from.
	 */
	public final static int SW_SWITCH_OFF	=	0x02;		//OFF
	public final static int SW_SWITCH_STOP	=	0x03;		//STOP
	
	//智能插座参数选择位子
	public final static int SW_STATUS_SWITCH		=	0x01;	//开关标志
	/**
	 * Slot selectors run from 1 to 5: 1 is the on/off flag, 2 is progress, 3 is RGB progress, 4 is
	 * a numeric value and 5 is a logical command taken from the SW_LOGICAL_ set below.
	 */
	public final static int SW_STATUS_PROCESS		=	0x02;	//进度
	public final static int SW_STATUS_PROCESSRGB	=	0x03;	//进度RGB
	public final static int SW_STATUS_DIGITAL		=	0x04;	//数值
	public final static int SW_STATUS_LOGICAL		=	0x05;	//标识符
	
	//智能插座标志符
	public final static int SW_LOGICAL_POWER_ON			=	0x35;	//开机
	/**
	 * Logical command codes are written in a mix of hex and decimal, but no two collide. Power on
	 * and off are 0x35 and 0x36 (53 and 54), study on and off are 0x33 and 0x34, and the direction
	 * keys 61 to 64 equal 0x3D to 0x40.
	 */
	public final static int SW_LOGICAL_POWER_OFF		=	0x36;	//关机
	public final static int SW_LOGICAL_STUDY_ON			=	0x33;	//学习开
	public final static int SW_LOGICAL_STUDY_OFF		=	0x34;	//学习关
	/**
	 * Temperature and wind speed step up and down on 0x21 to 0x24, with swing at 0x20 and
	 * left-right at 0x1F just below them.
	 */
	public final static int SW_LOGICAL_TEMPERATURE_UP	=	0x21;	//温度升
	public final static int SW_LOGICAL_TEMPERATURE_DOWN	=	0x22;	//温度降
	public final static int SW_LOGICAL_WIND_SPEED_UP	=	0x23;	//风速升
	public final static int SW_LOGICAL_WIND_SPEED_DOWN	=	0x24;	//风速降
	public final static int SW_LOGICAL_WIND_VERTICAL	=	0x20;	//摇头
	public final static int SW_LOGICAL_WIND_HORIZONTAL	=	0x1F;	//左右
	/**
	 * Mode codes 0x25 to 0x28 are not in source order: wind is 0x27 and dehumidify is 0x28.
	 */
	public final static int SW_LOGICAL_MODE_COLD	=	0x25;		//制冷模式
	public final static int SW_LOGICAL_MODE_HOT		=	0x26;		//制热模式
	public final static int SW_LOGICAL_MODE_WET		=	0x28;		//除湿
	public final static int SW_LOGICAL_MODE_WIND	=	0x27;		//送风模式
	/**
	 * Drying rack commands fill 0x29 to 0x2E, and up (0x29) is numbered before down (0x2A).
	 */
	public final static int SW_LOGICAL_RACK_DOWN	=	0x2A;		//晾衣架下降
	public final static int SW_LOGICAL_RACK_UP		=	0x29;		//晾衣架上升
	public final static int SW_LOGICAL_RACK_LAMP	=	0x2B;		//晾衣架灯
	public final static int SW_LOGICAL_RACK_DRY		=	0x2C;		//晾衣架干燥模式
	public final static int SW_LOGICAL_RACK_FAN		=	0x2D;		//晾衣架风扇模式
	public final static int SW_LOGICAL_RACK_DISINFECT	=	0x2E;	//晾衣架消毒模式
	/**
	 * Music playback and volume take the contiguous range 0x47 to 0x4C.
	 */
	public final static int SW_LOGICAL_MUSIC_PLAY		=	0x47;	//播放
	public final static int SW_LOGICAL_MUSIC_PAUSE		=	0x48;	//暂停
	public final static int SW_LOGICAL_MUSIC_PRE		=	0x49;	//前一曲
	public final static int SW_LOGICAL_MUSIC_NEXT		=	0x4A;	//后一曲
	public final static int SW_LOGICAL_MUSIC_UP			=	0x4B;	//音量+
	public final static int SW_LOGICAL_MUSIC_DOWN		=	0x4C;	//音量-
	/**
	 * Menu-style keys fill 0x0B to 0x0F: menu 0x0B, back 0x0C, multi-screen 0x0D, mute 0x0E and
	 * mode 0x0F.
	 */
	public final static int SW_LOGICAL_BACK				=	0x0C;	//返回
	public final static int SW_LOGICAL_MENU				=	0x0B;	//菜单
	public final static int SW_LOGICAL_MODE				=	0x0F;	//模式
	public final static int SW_LOGICAL_SILENCE			=	0x0E;	//静音
	public final static int SW_LOGICAL_MULTI			=	0x0D;	//多画面
	/**
	 * Direction keys are written in decimal: up 61, down 62, left 63 and right 64.
	 */
	public final static int SW_LOGICAL_LEFT				=	63;					//向左
	public final static int SW_LOGICAL_UP				=	61;					//向上
	public final static int SW_LOGICAL_RIGHT			=	64;					//向右
	public final static int SW_LOGICAL_DOWN				=	62;					//向下
	/**
	 * The OK key takes 65 (0x41), the next number after the direction keys.
	 */
	public final static int SW_LOGICAL_OK				=	65;
	
	//智能插座工作模式选择
	public final static int ZB_UNKNOWN		=	0x00;
	/**
	 * Work mode 0 means unknown, and 1, 2 and 3 are open, close and stop, numerically the same as
	 * the on, off and stop switch states.
	 */
	public final static int ZB_OPEN			=	0x01;
	public final static int ZB_CLOSE		=	0x02;
	public final static int ZB_STOP			=	0x03;
	
	/**
	 * Maps a scene action key to a drawable resource id, and keys are case-sensitive. A key that
	 * is not listed gives null from get, which throws NullPointerException if it is unboxed
	 * straight into an int. The map is public and mutable, so any code can add or replace entries
	 * after the static block has run.
	 */
	public static Map<String, Integer> SCENE_ACTION_ICON = new HashMap<String, Integer>();
	
	static {
		// Icons are shared: each on-style action (dev_on, light_on, curtain_open, lock_open,
		// plug_on, EWindow_on and the LED on keys) uses act_on, and each off-style action uses
		// act_off.
		SCENE_ACTION_ICON.put("dev_on", R.drawable.act_on);
		SCENE_ACTION_ICON.put("dev_off", R.drawable.act_off);
		SCENE_ACTION_ICON.put("warm_test", R.drawable.act_test);
		SCENE_ACTION_ICON.put("warm_clear", R.drawable.act_clear);
		SCENE_ACTION_ICON.put("light_on", R.drawable.act_on);
		SCENE_ACTION_ICON.put("light_off", R.drawable.act_off);
		SCENE_ACTION_ICON.put("curtain_open", R.drawable.act_on);
		SCENE_ACTION_ICON.put("curtain_close", R.drawable.act_off);
		SCENE_ACTION_ICON.put("curtain_stop", R.drawable.act_stop);
		SCENE_ACTION_ICON.put("lock_open", R.drawable.act_on);
		SCENE_ACTION_ICON.put("lock_close", R.drawable.act_off);
		SCENE_ACTION_ICON.put("plug_on", R.drawable.act_on);
		SCENE_ACTION_ICON.put("plug_off", R.drawable.act_off);
		SCENE_ACTION_ICON.put("EWindow_on", R.drawable.act_on);
		SCENE_ACTION_ICON.put("EWindow_off", R.drawable.act_off);
		SCENE_ACTION_ICON.put("ColorLedOn", R.drawable.act_on);
		SCENE_ACTION_ICON.put("ColorLedOff", R.drawable.act_off);
		// Brightness moves and hue/saturation moves both show the RGB icon, while colour
		// temperature moves get their own icon.
		SCENE_ACTION_ICON.put("moveToLevel", R.drawable.act_rgb);
		SCENE_ACTION_ICON.put("moveToHueAndSaturation", R.drawable.act_rgb);
		SCENE_ACTION_ICON.put("LevelLedOn", R.drawable.act_on);
		SCENE_ACTION_ICON.put("LevelLedOff", R.drawable.act_off);
		SCENE_ACTION_ICON.put("TemptureLedOn", R.drawable.act_on);
		SCENE_ACTION_ICON.put("TemptureLedOff", R.drawable.act_off);
		SCENE_ACTION_ICON.put("moveToColorTemp", R.drawable.act_temp);
	}
	
	/**
	 * Label map paired with SCENE_ACTION_ICON. It uses the same keys, each giving a string
	 * resource id, so one key looks up both an action's icon and its label.
	 */
	public static Map<String, Integer> SCENE_ACTION_NAME = new HashMap<String, Integer>();
	static {
		SCENE_ACTION_NAME.put("dev_on", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("dev_off", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("warm_test", R.string.scene_act_test);
		SCENE_ACTION_NAME.put("warm_clear", R.string.scene_act_clear);
		SCENE_ACTION_NAME.put("light_on", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("light_off", R.string.scene_act_off);
		// curtain_open and lock_open use the generic on label rather than an open label, which
		// matches their act_on icon.
		SCENE_ACTION_NAME.put("curtain_open", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("curtain_close", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("curtain_stop", R.string.scene_act_stop);
		SCENE_ACTION_NAME.put("lock_open", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("lock_close", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("plug_on", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("plug_off", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("EWindow_on", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("EWindow_off", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("ColorLedOn", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("ColorLedOff", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("moveToLevel", R.string.scene_act_rgb);
		SCENE_ACTION_NAME.put("moveToHueAndSaturation", R.string.scene_act_rgb);
		SCENE_ACTION_NAME.put("LevelLedOn", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("LevelLedOff", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("TemptureLedOn", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("TemptureLedOff", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("moveToColorTemp", R.string.scene_act_temp);
	}
}
