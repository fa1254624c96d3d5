/*
 * Two-byte type codes, one per IDCopyDataTag, passed to the APDU factory to address a data object
 * on the card for reading or writing; the tasks copy them rather than keep references.
 */
package com.valrevia.idcopytorcc.sdk;

public class Constants {

    //用户存储license，身份证头像，地址等信息
    public static final byte[] TYPE_IDCOPY_INDEX = new byte[]{0x00, ((byte) 0xb3)};

    //用户存储身份证头像信息以及_znum信息
    public static final byte[] TYPE_IDCOPY_DATA = new byte[]{0x00, (byte) 0x7a};

    //用户存储身份证dn字段信息
    public static final byte[] TYPE_IDCARD_DN = new byte[]{0x00, (byte) 0xb4};

    //用户存储身份证号字段信息 _znum
    public static final byte[] TYPE_IDCARD_NUM = new byte[]{0x00,(byte) 0xde};

    //用户存储指静脉信息，人脸信息
    public static final byte[] TYPE_BIOLOGIC_INFO = new byte[]{0x00, (byte) 0x6a};
}
