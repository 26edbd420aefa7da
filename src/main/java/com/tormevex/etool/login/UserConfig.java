package com.tormevex.etool.login;

/**
 * The app's sign-in settings: product name sent with users and shares, the QQ and WeChat app ids,
 * and the feature switches.
 */
public class UserConfig {
    public static String product = "duokan";
    public static String QQ_APP_ID = "QQ_APP_ID";
    public static String WX_APP_ID = "WEIXIN_APP_ID";
    public static boolean TATA_SUPPORT_TATA_SHARE = true;
    public static boolean TATA_MENU_FAVOR_SUPPORT = true;
}
