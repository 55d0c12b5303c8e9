/*
 * Five int device-type constants, 0 through 4, one for each P2P device kind named.
 */
package com.database;

public class DevDefined {
    public static final int DEV_TYPE_P2P_DVR        = 0x00;
    public static final int DEV_TYPE_P2P_IPC        = 0x01;
    public static final int DEV_TYPE_P2P_HOST       = 0x02;
    public static final int DEV_TYPE_P2P_DOORBELL   = 0x03;
    public static final int DEV_TYPE_P2P_IVS        = 0x04;
}
