/*
 * Part of the replacement for the app's own API server (see StubServer): members (join, login,
 * withdrawal and its cancel), the wallpaper and widget store, payments, my wallpapers and the
 * version info. The catalogue comes from stubserver-data/catalogue.json; members, their tokens,
 * payments and member wallpapers are kept in memory while the server runs.
 */
package com.melralia.goodlock.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

class AppApi {

    /** Member fields taken from a join request and sent back in a member object. */
    private static final String[] MEMBER_KEYS = {"loginId", "emailAddr", "phoneNumber01", "memberName", "memberSex",
            "countryName", "memberAge", "pushKey", "secureKey", "loginType", "sloganText", "snsProfileUrl"};

    private static final String WIDGET_PRODUCT = "widget_image";

    private final JsonObject mCatalogue;
    private final File mDataDir;
    private final Map<String, Long> mFileSeqs = new HashMap<>();

    private final List<Member> mMembers = new ArrayList<>();
    private final Map<String, Member> mTokens = new HashMap<>();
    private final List<JsonObject> mPayments = new ArrayList<>();
    private long mNextMemberSeq = 1001;
    private long mNextBackgroundSeq = 5001;
    private long mNextPaymentSeq = 9001;

    private static class Member {
        long seq;
        JsonObject fields = new JsonObject();
        boolean withdrawn;
        long createTime;
        long updateTime;
        List<JsonObject> backgrounds = new ArrayList<>();
    }

    AppApi(JsonObject catalogue, File dataDir) {
        mCatalogue = catalogue;
        mDataDir = dataDir;
    }

    /** Returns the reply, or null for a path this server does not know. */
    synchronized JsonObject handle(StubServer.Call call) {
        switch (call.path) {
            case "/api/member/member/save.do":
                return saveMember(call);
            case "/api/login/token":
                return login(call);
            case "/api/member/member/delete.do":
                return withdraw(call);
            case "/api/member/member/delete/cancel":
                return cancelWithdrawal(call);
            case "/api/member/background/list.do":
                return myWallpapers(call);
            case "/api/member/background/delete.do":
                return deleteMyWallpaper(call);
            case "/api/cms/background/list.do":
                return storeList(call, false);
            case "/api/cms/widget/list.do":
                return storeList(call, true);
            case "/api/payment/save.do":
                return savePayment(call);
            case "/api/payment/list.do":
                return payments(call);
            case "/api/cms/version/list.do":
                return version();
            default:
                return null;
        }
    }

    // ---- members ----

    /** Join (no memberSeq) or update of the member a token belongs to (memberSeq given). */
    private JsonObject saveMember(StubServer.Call call) {
        JsonObject body = call.json();
        long memberSeq = body.has("memberSeq") ? body.get("memberSeq").getAsLong() : 0;
        String loginId = string(body, "loginId");
        Member member;
        if (memberSeq > 0) {
            member = tokenMember(call);
            if (member == null || member.seq != memberSeq) {
                return StubServer.result("1002", "Invalid session", null);
            }
        } else {
            if (loginId != null && !loginId.isEmpty() && findMember(loginId) != null) {
                return StubServer.result("1001", "loginId is already joined", null);
            }
            member = new Member();
            member.seq = mNextMemberSeq++;
            member.createTime = System.currentTimeMillis();
            for (JsonElement path : mCatalogue.getAsJsonArray("memberBackgrounds")) {
                JsonObject background = new JsonObject();
                background.addProperty("bgSeq", mNextBackgroundSeq++);
                background.addProperty("memberSeq", member.seq);
                background.addProperty("cdate", String.valueOf(member.createTime));
                background.addProperty("udate", String.valueOf(member.createTime));
                background.addProperty("downloadCount", 0);
                JsonObject fileInfo = new JsonObject();
                fileInfo.add("imageFile", imageFile(path.getAsString()));
                JsonArray files = new JsonArray();
                files.add(fileInfo);
                background.add("imageFiles", files);
                member.backgrounds.add(background);
            }
            mMembers.add(member);
        }
        for (String key : MEMBER_KEYS) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                member.fields.add(key, body.get(key));
            }
        }
        member.updateTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.add("login", loginObject(member, newToken(member)));
        return StubServer.ok(data);
    }

    /** result 0 ok (login with token), 1 wrong key, 2 not a member, 3 withdrawn (login.memberSeq). */
    private JsonObject login(StubServer.Call call) {
        JsonObject body = call.json();
        String loginId = string(body, "loginId");
        if (loginId == null || loginId.isEmpty()) {
            return StubServer.result("1001", "loginId is required", null);
        }
        JsonObject data = new JsonObject();
        Member member = findMember(loginId);
        if (member == null) {
            data.addProperty("result", 2);
        } else if (member.withdrawn) {
            data.addProperty("result", 3);
            JsonObject login = new JsonObject();
            login.addProperty("memberSeq", member.seq);
            data.add("login", login);
        } else if (!Objects.equals(string(body, "secureKey"), string(member.fields, "secureKey"))) {
            data.addProperty("result", 1);
        } else {
            if (body.has("pushKey") && !body.get("pushKey").isJsonNull()) {
                member.fields.add("pushKey", body.get("pushKey"));
            }
            data.addProperty("result", 0);
            data.add("login", loginObject(member, newToken(member)));
        }
        return StubServer.ok(data);
    }

    private JsonObject withdraw(StubServer.Call call) {
        Member member = tokenMember(call);
        if (member == null || member.seq != call.longParam("memberSeq", -1)) {
            return StubServer.result("1002", "Invalid session", null);
        }
        member.withdrawn = true;
        mTokens.values().removeIf(m -> m == member);
        return StubServer.ok(null);
    }

    private JsonObject cancelWithdrawal(StubServer.Call call) {
        Member member = findMember(call.longParam("memberSeq", -1));
        if (member == null || !member.withdrawn) {
            return StubServer.result("1001", "No withdrawn member with this memberSeq", null);
        }
        member.withdrawn = false;
        member.updateTime = System.currentTimeMillis();
        return StubServer.ok(null);
    }

    private JsonObject loginObject(Member member, String token) {
        JsonObject memberJson = member.fields.deepCopy();
        memberJson.addProperty("memberSeq", member.seq);
        memberJson.addProperty("cdate", member.createTime);
        memberJson.addProperty("udate", member.updateTime);
        JsonObject login = new JsonObject();
        login.add("member", memberJson);
        login.addProperty("memberSeq", member.seq);
        login.addProperty("token", token);
        return login;
    }

    private String newToken(Member member) {
        mTokens.values().removeIf(m -> m == member);
        String token = UUID.randomUUID().toString();
        mTokens.put(token, member);
        return token;
    }

    /** The active member whose token the request carries, or null. */
    private Member tokenMember(StubServer.Call call) {
        Member member = call.token != null ? mTokens.get(call.token) : null;
        return member != null && !member.withdrawn ? member : null;
    }

    private Member findMember(String loginId) {
        for (Member member : mMembers) {
            if (loginId.equals(string(member.fields, "loginId"))) {
                return member;
            }
        }
        return null;
    }

    private Member findMember(long memberSeq) {
        for (Member member : mMembers) {
            if (member.seq == memberSeq) {
                return member;
            }
        }
        return null;
    }

    // ---- my wallpapers ----

    private JsonObject myWallpapers(StubServer.Call call) {
        Member member = tokenMember(call);
        if (member == null || member.seq != call.longParam("memberSeq", -1)) {
            return StubServer.result("1002", "Invalid session", null);
        }
        JsonObject data = new JsonObject();
        data.add("backgroundList", page(call, new ArrayList<>(member.backgrounds), data));
        return StubServer.ok(data);
    }

    private JsonObject deleteMyWallpaper(StubServer.Call call) {
        Member member = tokenMember(call);
        if (member == null) {
            return StubServer.result("1002", "Invalid session", null);
        }
        long bgSeq = call.longParam("backgroundSeq", -1);
        if (!member.backgrounds.removeIf(bg -> bg.get("bgSeq").getAsLong() == bgSeq)) {
            return StubServer.result("1001", "No such wallpaper of this member", null);
        }
        return StubServer.ok(null);
    }

    // ---- store ----

    /**
     * Wallpaper or widget list: newest first, or by purchases with dispSortType=pop; filtered by
     * categoryCdList (comma separated) and offerYn; paged by limitCount/page (moreYn). A widget's
     * buyYn is "Y" when the member of memberSeq, who must be the token's member, paid for it.
     */
    private JsonObject storeList(StubServer.Call call, boolean widgets) {
        Member member = null;
        if (call.token != null && !call.token.isEmpty()) {
            member = tokenMember(call);
            if (member == null) {
                return StubServer.result("1002", "Invalid session", null);
            }
        }
        long buyerSeq = member != null ? call.longParam("memberSeq", -1) : -1;
        if (member != null && buyerSeq != member.seq) {
            buyerSeq = -1;
        }

        String categories = call.param("categoryCdList");
        List<String> wanted = categories == null || categories.isEmpty() ? null : Arrays.asList(categories.split(","));
        String offerYn = call.param("offerYn");

        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : mCatalogue.getAsJsonArray(widgets ? "widgets" : "wallpapers")) {
            JsonObject item = element.getAsJsonObject();
            if (wanted != null && !hasAny(item.getAsJsonArray("categories"), wanted)) {
                continue;
            }
            if (offerYn != null && !offerYn.isEmpty() && !offerYn.equals(string(item, "offerYn"))) {
                continue;
            }
            items.add(widgets ? widgetJson(item, buyerSeq) : wallpaperJson(item));
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject item) -> string(item, "cdate")).reversed();
        if ("pop".equals(call.param("dispSortType"))) {
            items.sort(Comparator.comparingLong((JsonObject item) -> popularity(item)).reversed().thenComparing(newest));
        } else {
            items.sort(newest);
        }

        JsonObject data = new JsonObject();
        data.add(widgets ? "widgetList" : "backgroundImageList", page(call, items, data));
        data.add("categoryCdAllList", mCatalogue.getAsJsonArray(widgets ? "widgetCategories" : "wallpaperCategories").deepCopy());
        return StubServer.ok(data);
    }

    private JsonObject wallpaperJson(JsonObject item) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"bgSeq", "bgName", "freeYn", "offerYn", "defaultImageYn", "cdate"}) {
            json.add(key, item.get(key));
        }
        json.addProperty("dispYn", item.has("dispYn") ? string(item, "dispYn") : "Y");
        json.add("imageFile", imageFile(string(item, "image")));
        json.add("buyCount", item.get("buyCount"));
        json.add("priceList", priceList(item));
        return json;
    }

    private JsonObject widgetJson(JsonObject item, long buyerSeq) {
        long widgetSeq = item.get("widgetSeq").getAsLong();
        JsonObject json = new JsonObject();
        for (String key : new String[]{"widgetSeq", "widgetClassName", "widgetVersion", "freeYn", "offerYn", "activeYn",
                "downloadCount", "cdate"}) {
            json.add(key, item.get(key));
        }
        json.addProperty("dispYn", item.has("dispYn") ? string(item, "dispYn") : "Y");
        json.add("widgetThumb", imageFile(string(item, "thumb")));
        json.add("widgetImage", imageFile(string(item, "image")));
        JsonArray details = new JsonArray();
        for (JsonElement path : item.getAsJsonArray("detailImages")) {
            details.add(imageFile(path.getAsString()));
        }
        json.add("widgetImageDtlList", details);
        json.add("widgetContLangDtlList", item.getAsJsonArray("langs").deepCopy());
        json.addProperty("buyCount", item.get("buyCount").getAsLong() + paidCount(WIDGET_PRODUCT, widgetSeq));
        json.addProperty("buyYn", buyerSeq > 0 && findPayment(buyerSeq, WIDGET_PRODUCT, widgetSeq) != null ? "Y" : "N");
        json.add("priceList", priceList(item));
        return json;
    }

    private static long popularity(JsonObject item) {
        return item.get("buyCount").getAsLong() + (item.has("downloadCount") ? item.get("downloadCount").getAsLong() : 0);
    }

    private static JsonArray priceList(JsonObject item) {
        JsonArray list = new JsonArray();
        for (JsonElement element : item.getAsJsonArray("prices")) {
            JsonObject price = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("storeCd", price.get("storeCd"));
            entry.add("inappPrice", price.deepCopy());
            list.add(entry);
        }
        return list;
    }

    /** ImageFile of a catalogue path: its size read from the file, its seq fixed per path. */
    private JsonObject imageFile(String path) {
        Long seq = mFileSeqs.get(path);
        if (seq == null) {
            seq = (long) mFileSeqs.size() + 1;
            mFileSeqs.put(path, seq);
        }
        JsonObject file = new JsonObject();
        file.addProperty("fileSeq", seq);
        file.addProperty("saveFilename", path.substring(path.lastIndexOf('/') + 1));
        file.addProperty("fileSize", new File(mDataDir, path).length());
        file.addProperty("fileUrl", path);
        return file;
    }

    // ---- payments ----

    private JsonObject savePayment(StubServer.Call call) {
        JsonObject body = call.json();
        Member member = tokenMember(call);
        long memberSeq = body.has("memberSeq") ? body.get("memberSeq").getAsLong() : -1;
        if (member == null || member.seq != memberSeq) {
            return StubServer.result("1002", "Invalid session", null);
        }
        String productCd = string(body, "productCd");
        long productSeq = body.has("productSeq") ? body.get("productSeq").getAsLong() : -1;
        long priceSeq = body.has("inappPriceSeq") ? body.get("inappPriceSeq").getAsLong() : -1;
        JsonObject product = product(productCd, productSeq);
        if (product == null || !hasPrice(product, priceSeq)) {
            return StubServer.result("1001", "Unknown product or price", null);
        }
        JsonObject payment = findPayment(memberSeq, productCd, productSeq);
        if (payment == null) {
            payment = new JsonObject();
            payment.addProperty("paymentSeq", mNextPaymentSeq++);
            payment.addProperty("memberSeq", memberSeq);
            payment.addProperty("productCd", productCd);
            payment.addProperty("productSeq", productSeq);
            payment.addProperty("inappPriceSeq", priceSeq);
            payment.addProperty("validStatusCd", string(body, "validStatusCd"));
            payment.addProperty("storePaymentId", string(body, "storePaymentId"));
            payment.addProperty("cdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            mPayments.add(payment);
        }
        JsonObject reply = payment.deepCopy();
        reply.remove("storePaymentId");
        JsonObject data = new JsonObject();
        data.add("payment", reply);
        return StubServer.ok(data);
    }

    /** The token member's payments (memberSeq must be theirs), optionally of one productCd. */
    private JsonObject payments(StubServer.Call call) {
        Member member = tokenMember(call);
        if (member == null || member.seq != call.longParam("memberSeq", -1)) {
            return StubServer.result("1002", "Invalid session", null);
        }
        String productCd = call.param("productCd");
        JsonArray list = new JsonArray();
        for (JsonObject payment : mPayments) {
            if (payment.get("memberSeq").getAsLong() != member.seq
                    || (productCd != null && !productCd.isEmpty() && !productCd.equals(string(payment, "productCd")))) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.add("productCd", payment.get("productCd"));
            entry.add("cdate", payment.get("cdate"));
            entry.add("product", widgetJson(product(string(payment, "productCd"), payment.get("productSeq").getAsLong()), member.seq));
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("paymentList", list);
        return StubServer.ok(data);
    }

    /** The product the app sells: productCd widget_image names a widget by its widgetSeq. */
    private JsonObject product(String productCd, long productSeq) {
        if (!WIDGET_PRODUCT.equals(productCd)) {
            return null;
        }
        for (JsonElement element : mCatalogue.getAsJsonArray("widgets")) {
            if (element.getAsJsonObject().get("widgetSeq").getAsLong() == productSeq) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasPrice(JsonObject product, long priceSeq) {
        for (JsonElement price : product.getAsJsonArray("prices")) {
            if (price.getAsJsonObject().get("inappPriceSeq").getAsLong() == priceSeq) {
                return true;
            }
        }
        return false;
    }

    private JsonObject findPayment(long memberSeq, String productCd, long productSeq) {
        for (JsonObject payment : mPayments) {
            if (payment.get("memberSeq").getAsLong() == memberSeq && productCd.equals(string(payment, "productCd"))
                    && payment.get("productSeq").getAsLong() == productSeq) {
                return payment;
            }
        }
        return null;
    }

    private long paidCount(String productCd, long productSeq) {
        long count = 0;
        for (JsonObject payment : mPayments) {
            if (productCd.equals(string(payment, "productCd")) && payment.get("productSeq").getAsLong() == productSeq) {
                count++;
            }
        }
        return count;
    }

    // ---- version ----

    /** The latest app version and the newest wallpaper and widget dates of the catalogue. */
    private JsonObject version() {
        JsonObject lastVersion = new JsonObject();
        lastVersion.addProperty("versionName", string(mCatalogue, "lastVersion"));
        JsonObject data = new JsonObject();
        data.add("lastVersion", lastVersion);
        data.addProperty("backgroundLastCDate", newest("wallpapers"));
        data.addProperty("widgetLastCDate", newest("widgets"));
        return StubServer.ok(data);
    }

    private String newest(String list) {
        String newest = null;
        for (JsonElement element : mCatalogue.getAsJsonArray(list)) {
            String cdate = string(element.getAsJsonObject(), "cdate");
            if (newest == null || cdate.compareTo(newest) > 0) {
                newest = cdate;
            }
        }
        return newest;
    }

    // ---- helpers ----

    /** Items of page `page` (from 1) of `limitCount` (default 20); sets moreYn in data. */
    private static JsonArray page(StubServer.Call call, List<JsonObject> items, JsonObject data) {
        int limit = (int) call.longParam("limitCount", 20);
        int page = (int) call.longParam("page", 1);
        if (limit <= 0) {
            limit = 20;
        }
        if (page <= 0) {
            page = 1;
        }
        int from = Math.min(items.size(), (page - 1) * limit);
        int to = Math.min(items.size(), from + limit);
        JsonArray array = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            array.add(item);
        }
        data.addProperty("moreYn", to < items.size() ? "Y" : "N");
        return array;
    }

    private static boolean hasAny(JsonArray values, List<String> wanted) {
        for (JsonElement value : values) {
            if (wanted.contains(value.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
