/*
 * Shared constant values: two app-id strings, two talk-type strings, two user-type strings and a
 * set of int codes between 10001 and 10009.
 */
package com.tormevex.duokan;

public class Consts {

    public static final String APP_ID_WEIXIN_TEST = "WEIXIN_TEST_APP_ID";
    public static final String APP_ID_WEIXIN_SIGNED = "WEIXIN_SIGNED_APP_ID";

    public static final String TALK_TYPE_P2P = "p2p";
    public static final String TALK_TYPE_LIVEROOM = "group";


    public static final int USER_TYPE_SELLER_CODE = 10001;
    public static final int USER_TYPE_BUYER_CODE = 10002;

    public static final String USER_TYPE_BUYER = "buy";
    public static final String USER_TYPE_SELLER = "seller";

    public static final int IMAGEVIEWER_IMAGE_PICKER = 10006;

    public static final int IMAGEVIEWER_IMAGE_DETAIL = 10007;

    public static final int USER_TYPE_LOGIN_CODE = 10008;

    public static final int ADD_PRODUCT = 10009;

    /**
     * Every int code in this class is distinct; within 10001 to 10009 the values 10003 and 10005
     * are the only ones not taken.
     */
    public static final int USER_TYPE_ADDRESS_CODE = 10004;


}
