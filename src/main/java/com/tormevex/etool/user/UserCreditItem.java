package com.tormevex.etool.user;

/**
 * One line of the user's credit record (QueryUserCreditItemHandler): what earned or spent the
 * credits, how many, and when.
 */
public class UserCreditItem {
    private String title;
    private int credit;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public int getCredit() {
        return credit;
    }

    public String getCreateTime() {
        return createTime;
    }
}
