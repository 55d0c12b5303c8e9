/*
 * Direction codes 0 to 3 for the ptz actions: left, right, up, down.
 */
package com.database;

public class PtzExDefined {
    //ptz动作定义
    public static final int LEFT = 0x00;
    public static final int RIGHT = 0x01;
    public static final int UP = 0x02;
    public static final int DOWN = 0x03;
}
