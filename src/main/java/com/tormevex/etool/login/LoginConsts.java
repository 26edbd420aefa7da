package com.tormevex.etool.login;

/**
 * Weibo sign-in settings.
 */
public class LoginConsts {
    public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY";
}
