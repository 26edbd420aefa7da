/* The backend stand-in's handlers for the app's users (UserDataMan's nine handlers, the WeChat
 * sign-in behind the app's server), profiles and friends, and the community: topics (baike
 * articles of type "topic" in readBaikes, so the baike detail shows them), topic categories and
 * community messages; data/user.json. The server's session is the one device it serves: the user
 * who signed in last. Valid codes go out by a stand-in SMS, printed on the server's output. */
package com.tormevex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class UserRoutes {

    static final int PAGE_SIZE = 10;
    private static final Random RANDOM = new Random();

    /** Passwords and valid codes are taken over TLS alone. */
    private static Backend.Route secure(Backend.Route r) {
        return req -> req.secure ? r.handle(req) : Backend.fail("请使用安全连接");
    }

    static void register() {
        String host = "app.example", path = "/api.s";
        Store seed = Backend.store();
        for (Map<String, Object> t : seed.list("userTopics")) {
            seed.list("readBaikes").add(t);
        }
        Backend.route(host, path, "SendValidCodeHandler", req -> {
            String mobile = req.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return Backend.fail("手机号不正确");
            }
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("mobile", mobile);
            code.put("code", String.format("%04d", RANDOM.nextInt(10000)));
            req.store.list("userValidCodes").add(0, code);
            System.out.println("[sms] " + mobile + ": 验证码 " + code.get("code"));
            return Backend.ok(null);
        });
        Backend.route(host, path, "RegUserHandler", secure(req -> {
            String mobile = req.param("mobile");
            String name = req.decoded("name");
            Object error = !validCode(req) ? "验证码错误"
                    : req.store.find("users", "mobile", mobile) != null ? "该手机号已注册"
                    : badPasswd(req.param("passwd")) ? "密码不能少于6位"
                    : name == null || name.trim().isEmpty() ? "昵称不能为空" : null;
            if (error != null) {
                return Backend.fail((String) error);
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("mobile", mobile);
            user.put("passwd", req.param("passwd"));
            user.put("nickname", name.trim());
            user.put("headImgUrl", "http://app.example/dhead.png");
            user.put("loginType", "tata");
            newUser(req.store, user);
            user.put("openId", "tata-" + Store.text(user.get("id")));
            return Backend.ok(null);
        }));
        Backend.route(host, path, "LoginTataUserHandler", secure(req -> {
            Map<String, Object> user = req.store.find("users", "mobile", req.param("mobile"));
            if (user == null) {
                return Backend.fail("该手机号未注册");
            }
            if (!Store.same(user.get("passwd"), req.param("passwd"))) {
                return Backend.fail("密码错误");
            }
            req.store.put("userSession", user.get("id"));
            Map<String, Object> out = Backend.ok(null);
            out.put("openId", user.get("openId"));
            out.put("name", user.get("nickname"));
            out.put("headImgUrl", user.get("headImgUrl"));
            return out;
        }));
        // A user signed in with QQ, Weibo or WeChat: registered at the first sign-in, updated after.
        Backend.route(host, path, "LoginHandler", req -> {
            String openId = req.param("openId");
            if (openId == null || openId.isEmpty()) {
                return Backend.fail("用户信息不完整");
            }
            Map<String, Object> user = req.store.find("users", "openId", openId);
            if (user == null) {
                user = new LinkedHashMap<>();
                user.put("openId", openId);
                newUser(req.store, user);
            }
            for (String f : new String[]{"nickname", "headImgUrl", "loginType", "sex", "city", "province", "country", "unionid", "product"}) {
                if (req.param(f) != null) {
                    user.put(f, req.param(f));
                }
            }
            req.store.put("userSession", user.get("id"));
            return Backend.ok(null);
        });
        Backend.route(host, path, "UpdateTokenHandler", req -> {
            Map<String, Object> user = session(req);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            user.put("deviceToken", req.decoded("deviceToken"));
            return Backend.ok(null);
        });
        Backend.route(host, path, "QueryDetailUserHandler", req -> {
            Map<String, Object> user = req.store.find("users", "id", req.param("id"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>(user);
            data.remove("passwd");
            data.remove("mobile");
            data.remove("deviceToken");
            data.put("userId", user.get("id"));
            Map<String, Object> out = Backend.ok(null);
            out.put("data", data);
            return out;
        });
        Backend.route(host, path, "ModifyUserHandler", req -> {
            Map<String, Object> user = session(req);
            String name = req.decoded("uName");
            if (user == null) {
                return Backend.fail("请先登录");
            }
            if (name == null || name.trim().isEmpty()) {
                return Backend.fail("用户名称不能为空");
            }
            user.put("nickname", name.trim());
            user.put("headImgUrl", req.decoded("uPhotoUrl"));
            return Backend.ok(null);
        });
        Backend.route(host, path, "UpdateUserPasswdHandler", secure(req -> {
            Map<String, Object> user = req.store.find("users", "mobile", req.param("mobile"));
            Object error = !validCode(req) ? "验证码错误" : user == null ? "该手机号未注册"
                    : badPasswd(req.param("passwd")) ? "密码不能少于6位" : null;
            if (error != null) {
                return Backend.fail((String) error);
            }
            user.put("passwd", req.param("passwd"));
            return Backend.ok(null);
        }));
        Backend.route(host, path, "QueryUserCreditItemHandler", req -> {
            Map<String, Object> user = session(req);
            if (user == null) {
                return Backend.fail("请先登录");
            }
            return Backend.ok(ReadRoutes.newest(req.store.filter("userCreditItems", "userId", user.get("id"))));
        });
        // Stands in for WeChat's server, which the app's server asks with the sign-in code.
        Backend.route(host, path, "QueryWeixinUserHandler", req -> {
            String code = req.param("code");
            if (code == null || code.isEmpty()) {
                return Backend.fail("code不能为空");
            }
            // Every code gets the same fixed profile here (nickname 微信用户, sex 2, no city or
            // province), and its openid and unionid are built from the code itself, whereas
            // WeChat's server returns the account the code was issued for.
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("openid", "wx-" + code);
            wx.put("nickname", "微信用户");
            wx.put("sex", 2);
            wx.put("city", "");
            wx.put("province", "");
            wx.put("country", "CN");
            wx.put("headimgurl", "http://files.example/img/wxhead.png");
            wx.put("unionid", "union-" + code);
            return Backend.ok(wx);
        });
        Backend.route(host, path, "QueryUserProfileHandler", req -> {
            Map<String, Object> user = req.param("userId") != null ? req.store.find("users", "id", req.param("userId"))
                    : req.store.find("users", "openId", req.param("openId"));
            return user == null ? Backend.fail("用户不存在") : Backend.ok(profile(req.store, user));
        });
        Backend.route(host, path, "QueryFriendsHandler", req -> {
            boolean his = "his".equals(req.param("type"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : req.store.filter("userFriends", his ? "friendId" : "userId", req.param("userId"))) {
                Map<String, Object> user = req.store.find("users", "id", f.get(his ? "userId" : "friendId"));
                if (user != null) {
                    out.add(profile(req.store, user));
                }
            }
            return Backend.ok(out);
        });
        Backend.route(host, path, "AddFriendHandler", req -> {
            Map<String, Object> me = req.store.find("users", "openId", req.param("openId"));
            Map<String, Object> friend = req.store.find("users", "id", req.param("userId"));
            Object error = me == null ? "请先登录" : friend == null ? "用户不存在"
                    : Store.same(me.get("id"), friend.get("id")) ? "不能关注自己" : null;
            for (Map<String, Object> f : req.store.filter("userFriends", "userId", me == null ? null : me.get("id"))) {
                error = error == null && Store.same(f.get("friendId"), req.param("userId")) ? "已经关注了" : error;
            }
            if (error != null) {
                return Backend.fail((String) error);
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", me.get("id"));
            f.put("friendId", friend.get("id"));
            req.store.list("userFriends").add(f);
            addMsg(req.store, me, 0, "关注了 " + friend.get("nickname"), null);
            return Backend.ok(null);
        });
        // Topics of a category or of a user (openId), newest first; page from 0, all without one.
        Backend.route(host, path, "QueryTopicHandler", req -> {
            Map<String, Object> user = req.store.find("users", "openId", req.param("openId"));
            List<Map<String, Object>> topics = ReadRoutes.newest(ReadRoutes.select(req.store.list("readBaikes"), "type", "topic",
                    req.param("openId") != null ? "userId" : "category",
                    req.param("openId") != null ? (user == null ? -1 : user.get("id")) : req.param("category")));
            return Backend.ok(req.param("page") == null ? topics : Backend.page(topics, req.intParam("page", 0) + 1, PAGE_SIZE));
        });
        // Each category with its three most viewed topics.
        Backend.route(host, path, "QueryTopicCategoryHandler", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : req.store.list("userTopicCategories")) {
                List<Map<String, Object>> topics = ReadRoutes.select(req.store.list("readBaikes"), "type", "topic", "category", c.get("type"));
                topics.sort((a, b) -> Double.compare(num(b.get("views")), num(a.get("views"))));
                Map<String, Object> category = new LinkedHashMap<>(c);
                category.put("baikeIds", Backend.page(topics, 1, 3));
                out.add(category);
            }
            return Backend.ok(out);
        });
        Backend.route(host, path, "QueryQuanziMsgHandler", req -> Backend.ok(Backend.page(
                ReadRoutes.newest(new ArrayList<>(req.store.list("userQuanziMsgs"))), req.intParam("page", 0) + 1, 20)));
        Backend.route(host, path, "AddTopicHandler", req -> {
            Map<String, Object> user = req.store.find("users", "openId", req.param("openId"));
            String title = req.param("title");
            Object error = user == null ? "请先登录" : title == null || title.trim().isEmpty() ? "标题不能为空"
                    : req.store.find("userTopicCategories", "type", req.param("category")) == null ? "没有这个分类" : null;
            if (error != null) {
                return Backend.fail((String) error);
            }
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("type", "topic");
            topic.put("category", req.param("category"));
            topic.put("title", title.trim());
            topic.put("content", req.param("content"));
            for (String f : new String[]{"imgUrl", "sourceSite", "targetId", "targetType"}) {
                topic.put(f, req.param(f));
            }
            topic.put("userId", user.get("id"));
            topic.put("userName", user.get("nickname"));
            topic.put("photoUrl", user.get("headImgUrl"));
            topic.put("views", 0);
            req.store.add("readBaikes", topic);
            credit(req.store, user, "发布话题", 5);
            addMsg(req.store, user, ((Number) topic.get("id")).longValue(), "发布了话题", title.trim());
            return Backend.ok(topic);
        });
    }

    private static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    private static boolean badPasswd(String passwd) {
        return passwd == null || passwd.length() < 6;
    }

    /** The code last sent to the mobile is the one given. */
    private static boolean validCode(Backend.Req req) {
        Map<String, Object> sent = req.store.find("userValidCodes", "mobile", req.param("mobile"));
        return sent != null && Store.same(sent.get("code"), req.param("validCode"));
    }

    private static Map<String, Object> session(Backend.Req req) {
        return req.store.find("users", "id", req.store.get("userSession"));
    }

    private static void newUser(Store store, Map<String, Object> user) {
        user.put("goldCoins", 0);
        user.put("silverCoins", 0);
        store.add("users", user);
        credit(store, user, "注册奖励", 20);
    }

    private static void credit(Store store, Map<String, Object> user, String title, int credit) {
        user.put("goldCoins", (int) num(user.get("goldCoins")) + credit);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("userId", user.get("id"));
        item.put("title", title);
        item.put("credit", credit);
        item.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        store.list("userCreditItems").add(item);
    }

    private static void addMsg(Store store, Map<String, Object> user, long topicId, String title, String content) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", topicId);
        msg.put("title", title);
        msg.put("content", content);
        msg.put("userId", user.get("id"));
        msg.put("userName", user.get("nickname"));
        msg.put("photoUrl", user.get("headImgUrl"));
        store.list("userQuanziMsgs").add(msg);
    }

    private static Map<String, Object> profile(Store store, Map<String, Object> user) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("userId", user.get("id"));
        for (String f : new String[]{"openId", "nickname", "headImgUrl", "goldCoins", "silverCoins"}) {
            p.put(f, user.get(f));
        }
        p.put("friendCount", store.filter("userFriends", "userId", user.get("id")).size());
        p.put("toFriendCount", store.filter("userFriends", "friendId", user.get("id")).size());
        return p;
    }
}
