package com.tormevex.etool.quanzi;

/**
 * A user as the community shows them: name, head, coins and friend counts (friendCount: the
 * users they follow; toFriendCount: the users following them).
 */
public class UserProfile {
    private long userId;
    private String openId;
    private String nickname;
    private String headImgUrl;
    private int goldCoins;
    private int silverCoins;
    private int friendCount;
    private int toFriendCount;

    public long getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getGoldCoins() {
        return goldCoins;
    }

    public int getSilverCoins() {
        return silverCoins;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public int getToFriendCount() {
        return toFriendCount;
    }
}
