/* The backend stand-in's handlers for the app's book screens: the mall, the category index and hot
 * words, books by category or keyword (paged), a book with its chapter list, a chapter's texts
 * (encrypted as EncryptUtil decrypts them) and the share page, from data/book.json. */
package com.tormevex.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class BookRoutes {

    static final int PAGE_SIZE = 5;

    static void register() {
        String host = "books.example", path = "/bookapi/api.s";
        // Per category of the index, its name and its first six books.
        Backend.route(host, path, "QueryBookIndexHandler", req -> {
            List<Map<String, Object>> mall = new ArrayList<>();
            for (Map<String, Object> c : req.store.list("bookCategories")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", c.get("code"));
                m.put("showType", c.get("title"));
                m.put("bookIds", Backend.page(req.store.filter("bookBooks", "categoryCode", c.get("code")), 1, 6));
                mall.add(m);
            }
            return Backend.ok(mall);
        });
        Backend.route(host, path, "QueryBookCategoryIndexHandler", req -> Backend.ok(req.store.list("bookCategories")));
        Backend.route(host, path, "QueryBookHotWordHandler", req -> Backend.ok(req.store.list("bookHotwords")));
        // The app counts pages from 0; "k" comes in the URL, "code" URL-encoded once more as a form value.
        Backend.route(host, path, "QueryBookByCategoryHandler", req -> Backend.ok(Backend.page(
                req.store.filter("bookBooks", "categoryCode", req.param("k")), req.intParam("page", 0) + 1, PAGE_SIZE)));
        Backend.route(host, path, "QueryBookBySimpleCategoryHandler", req -> Backend.ok(Backend.page(
                req.store.filter("bookBooks", "categoryCode", req.decoded("code")), req.intParam("page", 0) + 1, PAGE_SIZE)));
        Backend.route(host, path, "QueryBookByKeywordHandler", req -> {
            String k = Objects.toString(req.decoded("k"), "").trim().toLowerCase();
            List<Map<String, Object>> books = new ArrayList<>();
            for (Map<String, Object> b : req.store.list("bookBooks")) {
                String text = (b.get("title") + " " + b.get("author") + " " + b.get("subtitle")).toLowerCase();
                if (!k.isEmpty() && text.contains(k)) {
                    books.add(b);
                }
            }
            return Backend.ok(Backend.page(books, req.intParam("page", 0) + 1, PAGE_SIZE));
        });
        // The book with its chapters' ids, names and sizes.
        Backend.route(host, path, "QuerySimpleDetailBookHandler", req -> {
            Map<String, Object> b = req.store.find("bookBooks", "id", req.param("id"));
            if (b == null) {
                return Backend.fail("没有找到该图书");
            }
            Map<String, Object> book = new LinkedHashMap<>(b);
            List<Map<String, Object>> chapters = new ArrayList<>();
            for (Map<String, Object> c : req.store.filter("bookChapters", "bookId", b.get("id"))) {
                Map<String, Object> ch = new LinkedHashMap<>();
                ch.put("chapter", c.get("chapter"));
                ch.put("name", c.get("name"));
                ch.put("size", c.get("size"));
                chapters.add(ch);
            }
            book.put("chapters", chapters);
            return Backend.ok(book);
        });
        // The English text plain in content, and encrypted in enContent, chContent and biContent.
        Backend.route(host, path, "QueryEncriptDetailBookChapterHandler", req -> {
            Map<String, Object> c = req.store.find("bookChapters", "chapter", req.param("id"));
            if (c == null) {
                return Backend.fail("没有找到该章节");
            }
            Map<String, Object> ch = new LinkedHashMap<>();
            ch.put("chapter", c.get("chapter"));
            ch.put("name", c.get("name"));
            ch.put("content", c.get("content"));
            ch.put("enContent", ChapterCipher.encode((String) c.get("content")));
            ch.put("chContent", ChapterCipher.encode((String) c.get("chContent")));
            ch.put("biContent", ChapterCipher.encode((String) c.get("biContent")));
            return Backend.ok(ch);
        });
        Backend.route(host, "/share/eshare.html", null, req -> {
            Map<String, Object> b = req.store.find("bookBooks", "id", req.param("id"));
            String html = b == null ? "<html><body>没有找到该图书</body></html>"
                    : "<html><head><meta charset=\"utf-8\"><title>" + b.get("title") + "</title></head><body><img src=\""
                    + b.get("mainImage") + "\"><h1>" + b.get("title") + "</h1><p>" + b.get("author") + "</p><p>"
                    + b.get("subtitle") + "</p></body></html>";
            return new Backend.Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }
}
