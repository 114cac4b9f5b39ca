// Stand-in for the maker's reward server: the state it keeps per user (the user id when signed in,
// else the device id) and the answers of its API paths, each computed from the requests it got.
package rewardserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Rewards {
    static final int BAD_PARAM = 10001;
    static final int NO_IDENTITY = 10003;
    static final int SIGNED_TODAY = 10012;
    static final int NOT_READY = 10013;
    static final int ALREADY_CLAIMED = 10014;
    static final int INVITE_REFUSED = 10015;
    static final int BALANCE_SHORT = 10020;
    static final int NOT_OFFERED = 10021;
    static final int WITHDRAW_USED = 10022;
    static final int UNKNOWN_ID = 10030;
    static final int WX_REFUSED = 10031;
    static final int NOTHING_TO_CLAIM = 10040;
    static final int BAD_MCP = 10041;
    static final int NO_SUCH_PATH = 10404;

    // The catalogue: what each task gives. Amounts are in gold coins or rmb cents.
    static final int[] DAY_REWARDS = {10, 20, 30, 40, 50, 60, 100};
    static final int TREASURE_GOLD = 50;
    static final long TREASURE_INTERVAL = 600;
    static final int REDPACK_RMB = 300;
    static final int MEAL_GOLD = 30;
    static final int[][] MEAL_HOURS = {{5, 9}, {11, 14}, {17, 20}, {21, 24}};
    static final int TASK_GOLD = 100;
    static final String BAR_TASK = "progress_bar";
    static final int BAR_SECONDS = 30, BAR_GOLD = 10, BAR_MAX = 10;
    static final int INVITEE_GOLD = 100;
    static final int INVITER_GOLD = 300;
    static final String INVITE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    static final String INVITE_PATTERN = "邀请码[:：]\\s*([A-HJ-NP-Z2-9]{6})";
    static final String REDPACK_KEY = "redpack_popup";
    static final Map<String, Object[]> WITHDRAW_TASKS = new LinkedHashMap<>();
    static final Map<String, Long> RIT = new LinkedHashMap<>();
    static final Map<String, Integer> AD_GOLD = new HashMap<>();

    static {
        WITHDRAW_TASKS.put("redpack_take_cash", new Object[]{"new_user", 30});
        WITHDRAW_TASKS.put("daily_take_cash", new Object[]{"daily", 30});
        WITHDRAW_TASKS.put("take_cash_100", new Object[]{"normal", 100});
        WITHDRAW_TASKS.put("take_cash_500", new Object[]{"normal", 500});
        RIT.put("task_key_screen", 900001L);
        RIT.put("task_key_banner", 900002L);
        RIT.put("custom_task_excitation", 900003L);
        RIT.put("sign_in_excitation", 900004L);
        RIT.put("treasure_excitation", 900005L);
        RIT.put("redpack_excitation", 900006L);
        RIT.put("sign_in_express", 900007L);
        AD_GOLD.put("treasure_excitation", 100);
        AD_GOLD.put("redpack_excitation", 100);
    }

    static final class Refused extends RuntimeException {
        final int errNo;
        final Map<String, Object> data;

        Refused(int errNo, String tip) {
            this(errNo, tip, null);
        }

        Refused(int errNo, String tip, Map<String, Object> data) {
            super(tip);
            this.errNo = errNo;
            this.data = data;
        }
    }

    /** The merged query and body parameters of one request. */
    static final class Req {
        final Map<String, Object> p;
        final String origin;

        Req(Map<String, Object> p, String origin) {
            this.p = p;
            this.origin = origin;
        }

        String str(String k) {
            Object v = p.get(k);
            return v == null ? "" : String.valueOf(v);
        }

        long num(String k, long def) {
            Object v = p.get(k);
            if (v instanceof Number) return ((Number) v).longValue();
            try {
                return Long.parseLong(str(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String need(String k) {
            String v = str(k);
            if (v.isEmpty()) throw new Refused(BAD_PARAM, "missing parameter " + k);
            return v;
        }

        String userKey() {
            if (!str("user_id").isEmpty()) return "user:" + str("user_id");
            if (!str("device_id").isEmpty()) return "device:" + str("device_id");
            throw new Refused(NO_IDENTITY, "the request carries neither user_id nor device_id");
        }
    }

    static final class CustomTask {
        final String receiveMethod;
        final String rewardType;
        final int[] values;
        final int[] amounts;

        CustomTask(String receiveMethod, String rewardType, int[] values, int[] amounts) {
            this.receiveMethod = receiveMethod;
            this.rewardType = rewardType;
            this.values = values;
            this.amounts = amounts;
        }
    }

    static final class User {
        final String key;
        long gold, rmb, lastIncome, treasureNext, profitUnnotified, inviteProfit;
        final List<Map<String, Object>> ledger = new ArrayList<>();
        final Set<String> issuedIds = new HashSet<>();
        final Map<String, Map<String, Object>> quotes = new HashMap<>();
        final Map<String, Map<String, Object>> acks = new HashMap<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final Set<String> withdrawUsed = new HashSet<>();
        String inviteCode, inviter, openId, wxAccess, wxRefresh;
        final List<Map<String, Object>> apprentices = new ArrayList<>();
        LocalDate lastSign, videoDay;
        int streak, videos;
        final Set<String> read = new HashSet<>();
        final Set<String> popupsShown = new HashSet<>();
        final Set<String> mealsClaimed = new HashSet<>();
        final Map<String, int[][]> custom = new LinkedHashMap<>();
        final Map<String, Integer> adOffers = new HashMap<>();
        final List<Map<String, Object>> reports = new ArrayList<>();
        boolean bound, redpackClaimed;

        User(String key, long now) {
            this.key = key;
            this.lastIncome = now;
            this.treasureNext = now;
        }

        long balance(String type) {
            return type.equals("gold") ? gold : rmb;
        }
    }

    private final RewardServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codeOwners = new HashMap<>();
    private final Map<String, Map<String, Object>> wxCodes = new HashMap<>();
    private final Map<String, String> refreshOwners = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, CustomTask> customTasks = new HashMap<>();
    private long seq = 1000000;

    Rewards(RewardServer server) {
        this.server = server;
    }

    long now() {
        return server.clock.millis() / 1000;
    }

    LocalDate today() {
        return LocalDate.now(server.clock);
    }

    synchronized void addCustomTask(String taskKey, String receiveMethod, String rewardType, int[] values, int[] amounts) {
        customTasks.put(taskKey, new CustomTask(receiveMethod, rewardType, values, amounts));
    }

    synchronized User user(Req r) {
        return users.computeIfAbsent(r.userKey(), k -> new User(k, now()));
    }

    synchronized Map<String, Object> answer(String version, String route, Req r) {
        if (version.equals("v2")) {
            if (route.equals("wallet/record_list")) return page(filterLedger(user(r), r.num("income_type", 3)), r, "record_list");
            throw new Refused(NO_SUCH_PATH, "no such path: v2/" + route);
        }
        if (route.startsWith("task/done/")) return taskDone(user(r), route.substring("task/done/".length()), r);
        User u = user(r);
        switch (route) {
            case "wallet/info": return walletInfo(u, r);
            case "wallet/inner/info": return Json.obj("gold", u.gold, "rmb", u.rmb, "display_gold", u.gold, "display_rmb", u.rmb);
            case "wallet/destroy/alert": return destroyAlert(u);
            case "take_cash/page_data": return withdrawPage(u);
            case "take_cash/take_cash": return takeCash(u, r);
            case "take_cash/record_list": return page(reversed(u.withdrawals), r, "record_list");
            case "take_cash/record": return withdrawRecord(u, r.need("take_cash_record_id"));
            case "take_cash/weixin_access_token": return wechatToken(u, r.need("weixin_code"));
            case "idgen/get_id": return newRequestId(u);
            case "task/strategy_task_info": return quote(u, r);
            case "task/ack/common_task": return ack(u, r, 1);
            case "task/ack/consume_task": return ack(u, r, -1);
            case "task/task_info": return taskInfo(r.need("task_key"));
            case "task/list": return taskList(u, r);
            case "task/sign_in_detail": return signInDetail(u);
            case "task/treasure_detail": return Json.obj("treasure_detail", treasureTimes(u));
            case "task/meal/page": return Json.obj("status", mealStatus(u), "reward_amount", MEAL_GOLD);
            case "task/redpack_popup": return redpackPopup(u, r);
            case "message/read": return Json.obj("success", u.read.add(r.need("key")));
            case "callback/excitation": return excitation(u, r.need("task_key"));
            case "callback/binding": r.need("key"); u.bound = true; return Json.obj("bound", true);
            case "custom/query_progress": return progressData(u, r.need("task_key"));
            case "custom/report_progress": return reportProgress(u, r);
            case "custom/get_reward": return claimCustom(u, r.need("task_key"));
            case "relation/get_invite_code": return Json.obj("invite_code", inviteCode(u));
            case "relation/post_invite_code": return bindInviteCode(u, r.need("invite_code"));
            case "relation/friend_page": return friendPage(u, r);
            case "user/info": return userInfo(u, r);
            case "widget/entry": return widgetEntry(u);
            case "widget/kvs": return settingValues(r.need("keys"));
            case "widget/process_bar": return progressBar(u);
            case "popup/get": return popup(u, r);
            case "popup/mentor_notify": return mentorNotify(u, r);
            case "report/common": return report(u, r);
            case "init/reward": return initReward(u, r);
            default: throw new Refused(NO_SUCH_PATH, "no such path: v1/" + route);
        }
    }

    // ---- money ----

    private Map<String, Object> credit(User u, String type, long amount, String taskKey, String desc) {
        if (type.equals("gold")) u.gold += amount; else u.rmb += amount;
        u.lastIncome = now();
        Map<String, Object> entry = Json.obj("income_record_id", newId("inc"), "reward_amount", amount,
                "reward_type", type, "desc", desc, "time", now(), "task_key", taskKey);
        u.ledger.add(entry);
        return entry;
    }

    private static String moneyType(String type) {
        if (type.equals("gold") || type.equals("rmb")) return type;
        throw new Refused(BAD_PARAM, "unknown reward_type '" + type + "' (gold or rmb)");
    }

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private Map<String, Object> walletInfo(User u, Req r) {
        List<Object> list = new ArrayList<>();
        for (String type : r.need("reward_type_list").split(",")) {
            list.add(Json.obj("reward_type", moneyType(type.trim()), "reward_amount", u.balance(type.trim())));
        }
        return Json.obj("reward_data_list", list);
    }

    private List<Map<String, Object>> filterLedger(User u, long incomeType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : reversed(u.ledger)) {
            if (incomeType == 1 && !e.get("reward_type").equals("rmb")) continue;
            if (incomeType == 2 && !e.get("reward_type").equals("gold")) continue;
            out.add(e);
        }
        return out;
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        java.util.Collections.reverse(out);
        return out;
    }

    /** One page of a newest-first list: `offset` is the index to ask for next. */
    private static Map<String, Object> page(List<? extends Object> all, Req r, String listName) {
        int num = (int) r.num("num", 20);
        if (num <= 0) num = 20;
        int from = (int) Math.max(0, Math.min(all.size(), r.num("offset", 0)));
        int to = Math.min(all.size(), from + num);
        return Json.obj("offset", String.valueOf(to), "has_more", to < all.size(), listName, new ArrayList<Object>(all.subList(from, to)));
    }

    private Map<String, Object> destroyAlert(User u) {
        long idleDays = (now() - u.lastIncome) / 86400;
        boolean alert = (u.gold > 0 || u.rmb > 0) && idleDays >= 7;
        long left = Math.max(0, 30 - idleDays);
        return Json.obj("alert", alert, "day", left,
                "message", alert ? "账户已" + idleDays + "天未活跃，" + left + "天后余额将被清空" : "");
    }

    // ---- withdraw ----

    private int precheck(User u, String taskKey) {
        Object[] task = WITHDRAW_TASKS.get(taskKey);
        if (task[0].equals("new_user") && u.withdrawUsed.contains(taskKey)) return WITHDRAW_USED;
        if (task[0].equals("daily") && u.withdrawUsed.contains(taskKey + "|" + today())) return WITHDRAW_USED;
        if (u.rmb < (Integer) task[1]) return BALANCE_SHORT;
        return 0;
    }

    private Map<String, Object> withdrawPage(User u) {
        List<Object> tasks = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : WITHDRAW_TASKS.entrySet()) {
            tasks.add(Json.obj("task_key", e.getKey(), "task_category", e.getValue()[0],
                    "cash_amount", e.getValue()[1], "pre_check_err_no", precheck(u, e.getKey())));
        }
        return Json.obj("take_cash_tasks", tasks);
    }

    private Map<String, Object> takeCash(User u, Req r) {
        String taskKey = r.need("task_key");
        Object[] task = WITHDRAW_TASKS.get(taskKey);
        if (task == null) throw new Refused(NOT_OFFERED, "take-cash task '" + taskKey + "' is not offered");
        int amount = (Integer) task[1];
        long asked = r.num("cash_amount", 0);
        if (asked > 0 && asked != amount) {
            throw new Refused(BAD_PARAM, "task '" + taskKey + "' pays " + amount + " cents, not " + asked);
        }
        String token = r.str("access_token");
        if (!token.isEmpty() && !accessTokens.contains(token)) throw new Refused(WX_REFUSED, "WeChat access_token is not valid");
        int check = precheck(u, taskKey);
        if (check == WITHDRAW_USED) throw new Refused(check, "take-cash task '" + taskKey + "' was already used");
        if (check == BALANCE_SHORT) throw new Refused(check, "balance " + u.rmb + " cents is short of " + amount);
        u.withdrawUsed.add(task[0].equals("daily") ? taskKey + "|" + today() : taskKey);
        credit(u, "rmb", -amount, taskKey, "提现");
        String id = newId("cash");
        u.withdrawals.add(Json.obj("id", id, "task_key", taskKey, "cash_amount", amount,
                "take_cash_type", r.num("take_cash_type", 1), "account", r.str("account"), "status", 1,
                "reason", "", "create_time", now(), "modify_time", now()));
        return Json.obj("take_cash_record_id", id);
    }

    private Map<String, Object> withdrawRecord(User u, String id) {
        for (Map<String, Object> w : u.withdrawals) {
            if (w.get("id").equals(id)) return w;
        }
        throw new Refused(UNKNOWN_ID, "no take-cash record '" + id + "'");
    }

    // ---- WeChat tokens ----

    private Map<String, Object> wechatToken(User u, String code) {
        Map<String, Object> issued = wxCodes.get(code);
        if (issued != null) {
            if (!issued.get("owner").equals(u.key)) throw new Refused(WX_REFUSED, "weixin_code was already used");
            return Json.obj("access_token", issued.get("access_token"), "refresh_token", issued.get("refresh_token"),
                    "openid", u.openId, "expires_in", 7200);
        }
        if (u.openId == null) {
            u.openId = "o" + RewardServer.hex(RewardServer.md5((u.key + server.packageName).getBytes())).substring(0, 27);
        }
        accessTokens.remove(u.wxAccess);
        refreshOwners.remove(u.wxRefresh);
        u.wxAccess = token();
        u.wxRefresh = token();
        accessTokens.add(u.wxAccess);
        refreshOwners.put(u.wxRefresh, u.key);
        wxCodes.put(code, Json.obj("owner", u.key, "access_token", u.wxAccess, "refresh_token", u.wxRefresh));
        return Json.obj("access_token", u.wxAccess, "refresh_token", u.wxRefresh, "openid", u.openId, "expires_in", 7200);
    }

    /** WeChat's own /sns/oauth2/refresh_token, answered in WeChat's shape (no envelope). */
    synchronized Map<String, Object> wechatRefresh(Map<String, Object> params) {
        // This stub reads only grant_type and refresh_token and ignores appid, which WeChat's own
        // refresh endpoint requires and checks. A refresh_token also stays valid here until
        // wechatToken issues the same user a new one, while WeChat's own refresh tokens expire.
        if (!"refresh_token".equals(params.get("grant_type"))) return Json.obj("errcode", 40002, "errmsg", "invalid grant_type");
        String owner = refreshOwners.get(String.valueOf(params.get("refresh_token")));
        if (owner == null) return Json.obj("errcode", 40030, "errmsg", "invalid refresh_token");
        User u = users.get(owner);
        accessTokens.remove(u.wxAccess);
        u.wxAccess = token();
        accessTokens.add(u.wxAccess);
        return Json.obj("access_token", u.wxAccess, "expires_in", 7200, "refresh_token", u.wxRefresh,
                "openid", u.openId, "scope", "snsapi_userinfo");
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return RewardServer.hex(b);
    }

    // ---- request ids, quotes and acks ----

    private Map<String, Object> newRequestId(User u) {
        String id = newId("req");
        u.issuedIds.add(id);
        return Json.obj("id", id);
    }

    private Map<String, Object> quote(User u, Req r) {
        String taskKey = r.need("task_key");
        long base = r.num("reward_amount", 0);
        long max = r.num("reward_amount_max", 0);
        String type = r.str("reward_type").isEmpty() ? "gold" : moneyType(r.str("reward_type"));
        long amount = base;
        if (r.str("strategy").equals("max") && max > 0) amount = max;
        if (r.str("strategy").equals("random") && max > base) amount = base + random.nextInt((int) (max - base + 1));
        if (max > 0) amount = Math.min(amount, max);
        if (amount <= 0) throw new Refused(BAD_PARAM, "reward_amount must be positive");
        String id = newId("quote");
        u.issuedIds.add(id);
        u.quotes.put(id, Json.obj("task_key", taskKey, "reward_amount", amount, "reward_type", type));
        return Json.obj("id", id, "reward_amount", amount, "reward_type", type);
    }

    /** sign 1 credits (common task), -1 debits (consume task); an id is acknowledged once. */
    private Map<String, Object> ack(User u, Req r, int sign) {
        String id = r.str("id");
        if (!id.isEmpty()) {
            if (u.acks.containsKey(id)) return u.acks.get(id);
            if (!u.issuedIds.contains(id)) throw new Refused(UNKNOWN_ID, "request id '" + id + "' was not issued to this user");
        } else {
            id = newId("req");
        }
        String taskKey = r.need("task_key");
        if (sign > 0 && taskKey.equals(BAR_TASK) && (Integer) progressBar(u).get("current_count") >= BAR_MAX) {
            throw new Refused(ALREADY_CLAIMED, "the bar's " + BAR_MAX + " rewards of today are paid");
        }
        Map<String, Object> q = u.quotes.get(id);
        long amount = q != null ? (Long) q.get("reward_amount") : r.num("reward_amount", 0);
        String type = q != null ? (String) q.get("reward_type") : moneyType(r.need("reward_type"));
        if (amount <= 0) throw new Refused(BAD_PARAM, "reward_amount must be positive");
        if (sign < 0 && u.balance(type) < amount) {
            throw new Refused(BALANCE_SHORT, type + " balance " + u.balance(type) + " is short of " + amount);
        }
        String desc = r.str("profit_desc").isEmpty() ? taskKey : r.str("profit_desc");
        credit(u, type, sign * amount, taskKey, desc);
        Map<String, Object> tx = Json.obj("id", id, "reward_amount", amount, "reward_type", type);
        u.acks.put(id, tx);
        return tx;
    }

    // ---- ads ----

    private static long rit(String taskKey) {
        Long rit = RIT.get(taskKey);
        if (rit == null && taskKey.contains("custom_task_excitation")) rit = RIT.get("custom_task_excitation");
        return rit == null ? 0 : rit;
    }

    private Map<String, Object> taskInfo(String taskKey) {
        long rit = rit(taskKey);
        if (rit == 0) throw new Refused(NOT_OFFERED, "no ad slot for task '" + taskKey + "'");
        return Json.obj("rit", rit);
    }

    /** The gold an ad task pays: what was last offered to this user for it, else the catalogue. */
    private int adGold(User u, String adTaskKey) {
        return u.adOffers.getOrDefault(adTaskKey, AD_GOLD.getOrDefault(adTaskKey, TASK_GOLD));
    }

    private Map<String, Object> offerAd(User u, String adTaskKey, int amount) {
        u.adOffers.put(adTaskKey, amount);
        return Json.obj("amount", amount, "rit", rit(adTaskKey), "ad_task_key", adTaskKey,
                "display_btn", "看视频再领" + amount + "金币", "display_tag", "翻倍", "reward_type", "gold");
    }

    /** A rewarded video was watched: its cpm falls with each video of the day. */
    private Map<String, Object> excitation(User u, String taskKey) {
        long rit = rit(taskKey);
        if (rit == 0) throw new Refused(NOT_OFFERED, "no ad slot for task '" + taskKey + "'");
        if (!today().equals(u.videoDay)) {
            u.videoDay = today();
            u.videos = 0;
        }
        int cpm = Math.max(500, 1500 - 100 * u.videos);
        u.videos++;
        int customRewardType = taskKey.contains("custom_task") ? 1 : 0;
        if (customRewardType == 0) {
            credit(u, "gold", adGold(u, taskKey), taskKey, "看视频奖励");
        }
        String key = RewardServer.packageKey(server.packageName);
        return Json.obj("rit", rit, "custom_reward_type", customRewardType, "reward_type", "gold",
                "return_value", RewardServer.encryptToHex(String.valueOf(cpm), key));
    }

    // ---- custom tasks: steps go 0 undone -> 1 done -> 2 claimed ----

    private CustomTask customTask(String taskKey) {
        CustomTask t = customTasks.get(taskKey);
        if (t != null) return t;
        return new CustomTask(taskKey.contains("custom_task_excitation") ? "auto" : "", "gold", new int[]{1}, new int[]{TASK_GOLD});
    }

    /** [0] = {progress}, [1] = step statuses, [2] = step amounts. */
    private int[][] progress(User u, String taskKey) {
        return u.custom.computeIfAbsent(taskKey, k -> {
            CustomTask t = customTask(k);
            return new int[][]{{0}, new int[t.values.length], t.amounts.clone()};
        });
    }

    private Map<String, Object> progressData(User u, String taskKey) {
        CustomTask t = customTask(taskKey);
        int[][] p = progress(u, taskKey);
        int target = 0;
        List<Object> steps = new ArrayList<>();
        for (int i = 0; i < t.values.length; i++) {
            if (target == 0 && t.values[i] > p[0][0]) target = t.values[i];
            steps.add(Json.obj("desc", "完成" + t.values[i] + "次", "step_value", t.values[i],
                    "reward_type", t.rewardType, "reward_amount", p[2][i], "step_status", p[1][i]));
        }
        return Json.obj("step_value", p[0][0], "target_value", target,
                "receive_method", t.receiveMethod, "reward_steps", steps);
    }

    private Map<String, Object> reportProgress(User u, Req r) {
        String taskKey = r.need("task_key");
        long value = r.num("step_value", -1);
        if (value < 0) throw new Refused(BAD_PARAM, "step_value must be a number >= 0");
        int amount = 0;
        long type = r.num("callback_reward_type", 0);
        if (type == 1) {
            amount = (int) r.num("mrd", 0);
            if (amount <= 0) throw new Refused(BAD_PARAM, "callback_reward_type 1 needs a positive mrd");
        } else if (type == 2) {
            try {
                amount = Integer.parseInt(RewardServer.decrypt(r.need("mcp"), RewardServer.packageKey(server.packageName))) / 10;
            } catch (Refused e) {
                throw e;
            } catch (Exception e) {
                throw new Refused(BAD_MCP, "mcp can't be decrypted with the package key");
            }
        }
        CustomTask t = customTask(taskKey);
        int[][] p = progress(u, taskKey);
        p[0][0] = (int) Math.max(p[0][0], value);
        for (int i = 0; i < t.values.length; i++) {
            if (p[1][i] == 0 && t.values[i] <= p[0][0]) {
                p[1][i] = 1;
                if (amount > 0) p[2][i] = amount;
            }
        }
        return progressData(u, taskKey);
    }

    private Map<String, Object> claimCustom(User u, String taskKey) {
        CustomTask t = customTask(taskKey);
        int[][] p = progress(u, taskKey);
        int sum = 0;
        for (int i = 0; i < t.values.length; i++) {
            if (p[1][i] == 1) {
                p[1][i] = 2;
                sum += p[2][i];
            }
        }
        if (sum == 0) {
            throw new Refused(0, "no finished step of '" + taskKey + "' is left to claim",
                    Json.obj("reward_no", NOTHING_TO_CLAIM, "reward_amount", 0, "reward_type", t.rewardType));
        }
        credit(u, t.rewardType, sum, taskKey, "任务奖励");
        return Json.obj("reward_no", 0, "reward_amount", sum, "reward_type", t.rewardType);
    }

    // ---- invitations ----

    private String inviteCode(User u) {
        while (u.inviteCode == null || codeOwners.containsKey(u.inviteCode) && !codeOwners.get(u.inviteCode).equals(u.key)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(INVITE_ALPHABET.charAt(random.nextInt(INVITE_ALPHABET.length())));
            u.inviteCode = sb.toString();
        }
        codeOwners.put(u.inviteCode, u.key);
        return u.inviteCode;
    }

    private Map<String, Object> bindInviteCode(User u, String code) {
        String owner = codeOwners.get(code.trim());
        if (owner == null) throw new Refused(INVITE_REFUSED, "invite code '" + code + "' doesn't exist");
        if (owner.equals(u.key)) throw new Refused(INVITE_REFUSED, "one's own invite code can't be used");
        if (u.inviter != null) throw new Refused(INVITE_REFUSED, "an invite code was already bound");
        User inviter = users.get(owner);
        u.inviter = owner;
        credit(u, "gold", INVITEE_GOLD, "post_invite_code", "填写邀请码");
        credit(inviter, "gold", INVITER_GOLD, "invite_friend", "邀请好友");
        inviter.inviteProfit += INVITER_GOLD;
        inviter.profitUnnotified += INVITER_GOLD;
        inviter.apprentices.add(Json.obj("user_id", u.key.substring(u.key.indexOf(':') + 1), "bind_time", now(), "profit", INVITER_GOLD));
        return Json.obj("reward_amount", INVITEE_GOLD, "reward_type", "gold", "invite_code", code.trim());
    }

    /** The host's reading bar: a reward of its task each BAR_SECONDS, BAR_MAX a day; current_count = today's. */
    private Map<String, Object> progressBar(User u) {
        long dayStart = today().atStartOfDay(server.clock.getZone()).toEpochSecond();
        int count = 0;
        for (Map<String, Object> e : u.ledger) {
            if (BAR_TASK.equals(e.get("task_key")) && (Long) e.get("time") >= dayStart) count++;
        }
        return Json.obj("task_key", BAR_TASK, "duration", BAR_SECONDS, "reward_amount", BAR_GOLD, "reward_type", "gold",
                "current_count", count, "max_count", BAR_MAX);
    }

    private Map<String, Object> friendPage(User u, Req r) {
        Map<String, Object> data = page(reversed(u.apprentices), r, "apprentice_list");
        data.put("apprentice_num", u.apprentices.size());
        data.put("total_profit", u.inviteProfit);
        return data;
    }

    private Map<String, Object> mentorNotify(User u, Req r) {
        Map<String, Object> data = Json.obj("next_remind_time", now() + 3600, "url", r.origin + RewardServer.PAGES + "page/apprentices",
                "profit", u.profitUnnotified, "apprentice_num", u.apprentices.size(), "total_profit", u.inviteProfit);
        u.profitUnnotified = 0;
        return data;
    }

    private Map<String, Object> userInfo(User u, Req r) {
        String profits = r.origin + RewardServer.PAGES + "page/profits?record_active_type=";
        return Json.obj("invite_code", inviteCode(u), "income_info_list", Json.arr(
                Json.obj("amount", u.gold, "key", "gold", "text", "金币", "url", profits + "gold"),
                Json.obj("amount", u.rmb, "key", "rmb", "text", "现金", "url", profits + "cash")));
    }

    // ---- sign-in, chest, meal, red packet, other task scenes ----

    /** The 1-based day of the 7-day cycle that today's sign-in has (or would have). */
    private int signDay(User u) {
        if (today().equals(u.lastSign)) return u.streak;
        if (today().minusDays(1).equals(u.lastSign)) return u.streak % DAY_REWARDS.length + 1;
        return 1;
    }

    private Map<String, Object> signInDetail(User u) {
        int day = signDay(u);
        int reward = DAY_REWARDS[day - 1];
        boolean signed = today().equals(u.lastSign);
        List<Object> days = new ArrayList<>();
        for (int d : DAY_REWARDS) days.add(Json.obj("reward_amount", d));
        Map<String, Object> ad = offerAd(u, "sign_in_excitation", 2 * reward);
        return Json.obj("today_day", day, "is_sign_in_completed", signed, "is_ad", true,
                "excitation_ad_reward", Json.obj("reward_amount", ad.get("amount"), "rit", ad.get("rit"), "ad_task_key", ad.get("ad_task_key")),
                "day_rewards", days, "display_btn", ad.get("display_btn"), "display_tag", "第" + day + "天",
                "display_title_first", signed ? "今日已签到" : "今日签到可领" + reward + "金币",
                "display_title_second", "连续签到7天领大礼");
    }

    private Map<String, Object> signIn(User u) {
        if (today().equals(u.lastSign)) {
            Map<String, Object> data = new LinkedHashMap<>(signInDetail(u));
            data.put("sign_in_detail", signInDetail(u));
            throw new Refused(SIGNED_TODAY, "already signed in today", data);
        }
        int day = signDay(u);
        u.streak = day;
        u.lastSign = today();
        credit(u, "gold", DAY_REWARDS[day - 1], "sign_in", "签到第" + day + "天");
        Map<String, Object> detail = signInDetail(u);
        Map<String, Object> data = new LinkedHashMap<>(detail);
        data.put("sign_in_detail", detail);
        data.put("reward_amount", DAY_REWARDS[day - 1]);
        data.put("reward_type", "gold");
        data.put("display_title_first", "签到成功");
        data.put("display_title_second", "+" + DAY_REWARDS[day - 1] + "金币");
        return data;
    }

    /** When the chest opens next: now when it is open (the SDK counts down from now to this time). */
    private long chestOpens(User u) {
        return Math.max(u.treasureNext, now());
    }

    private Map<String, Object> treasureTimes(User u) {
        return Json.obj("CurTime", now(), "NextTime", chestOpens(u));
    }

    private Map<String, Object> openTreasure(User u) {
        if (now() < u.treasureNext) throw new Refused(NOT_READY, "the chest opens in " + (u.treasureNext - now()) + " s");
        credit(u, "gold", TREASURE_GOLD, "treasure_task", "开宝箱");
        u.treasureNext = now() + TREASURE_INTERVAL;
        Map<String, Object> ad = offerAd(u, "treasure_excitation", AD_GOLD.get("treasure_excitation"));
        return Json.obj("reward_type", "gold", "reward_amount", TREASURE_GOLD, "is_ad", true, "ad", ad,
                "display_title_first", "宝箱开启", "display_title_second", "+" + TREASURE_GOLD + "金币",
                "treasure_detail", treasureTimes(u));
    }

    private int mealWindow() {
        int hour = LocalTime.now(server.clock).getHour();
        for (int i = 0; i < MEAL_HOURS.length; i++) {
            if (hour >= MEAL_HOURS[i][0] && hour < MEAL_HOURS[i][1]) return i;
        }
        return -1;
    }

    private String mealStatus(User u) {
        int w = mealWindow();
        if (w < 0) return "waiting";
        return u.mealsClaimed.contains(today() + "|" + w) ? "claimed" : "ready";
    }

    private Map<String, Object> claimMeal(User u) {
        String status = mealStatus(u);
        if (status.equals("waiting")) throw new Refused(NOT_READY, "no meal allowance at this hour");
        if (status.equals("claimed")) throw new Refused(ALREADY_CLAIMED, "this meal's allowance was already claimed");
        u.mealsClaimed.add(today() + "|" + mealWindow());
        credit(u, "gold", MEAL_GOLD, "meal", "吃饭补贴");
        return Json.obj("reward_amount", MEAL_GOLD, "reward_type", "gold", "content", "吃饭补贴+" + MEAL_GOLD + "金币");
    }

    private Map<String, Object> redpackPopup(User u, Req r) {
        boolean pop = !u.redpackClaimed && !u.read.contains(REDPACK_KEY);
        return Json.obj("is_pop", pop, "is_post_login", !r.str("user_id").isEmpty(), "key", REDPACK_KEY,
                "pop", Json.obj("display_title", "新人红包", "display_unit", "元", "display_tag", "最高可得",
                        "display_open_icon_url", "", "amount", REDPACK_RMB / 100));
    }

    private Map<String, Object> claimRedpack(User u, Req r) {
        if (u.redpackClaimed) throw new Refused(ALREADY_CLAIMED, "the red packet was already claimed");
        u.redpackClaimed = true;
        u.read.add(REDPACK_KEY);
        credit(u, "rmb", REDPACK_RMB, REDPACK_KEY, "新人红包");
        Map<String, Object> ad = offerAd(u, "redpack_excitation", AD_GOLD.get("redpack_excitation"));
        int cash = (Integer) WITHDRAW_TASKS.get("redpack_take_cash")[1];
        return Json.obj("reward_no", 0, "reward_tips", "success", "reward_type", "rmb", "reward_amount", REDPACK_RMB,
                "is_ad", true, "ad", ad, "display_title_first", "恭喜获得新人红包",
                "display_title_second", REDPACK_RMB / 100.0 + "元已存入钱包",
                "btm", Json.obj("display_btn", "去赚更多", "schema", r.origin + RewardServer.PAGES + "page/task"),
                "withdraw", Json.obj("display_title", "可立即提现" + cash / 100.0 + "元", "display_btn", "立即提现"),
                "take_cash", Json.obj("task_key", "redpack_take_cash", "cash_amount", cash));
    }

    private Map<String, Object> taskDone(User u, String scene, Req r) {
        switch (scene) {
            case "sign_in": return signIn(u);
            case "treasure": case "treasure_task": return openTreasure(u);
            case "meal": return claimMeal(u);
            case "redpack_popup": return claimRedpack(u, r);
            case "post_invite_code": {
                // The dialog the SDK shows after the upload: title, content, button and the page it opens.
                Map<String, Object> data = bindInviteCode(u, r.need("invite_code"));
                data.put("title", "邀请码填写成功");
                data.put("content", "获得" + INVITEE_GOLD + "金币");
                data.put("button_text", "去赚更多");
                data.put("schema", r.origin + RewardServer.PAGES + "page/task");
                return data;
            }
            case "sign_in_excitation":
                // The sign-in dialog's video signs in as well while today's sign-in is open: after
                // it the SDK only reads task/sign_in_detail.
                if (!today().equals(u.lastSign)) signIn(u);
                // then the video's own gold, as every ad task
            default:
                int amount = adGold(u, scene);
                credit(u, "gold", amount, scene, "任务奖励");
                return Json.obj("reward_amount", amount, "reward_type", "gold", "content", "恭喜获得" + amount + "金币",
                        "toast_config", Json.obj("image_url", "", "image_type", "0", "toast_title", "+" + amount + "金币",
                                "toast_title_sub", "金币余额" + u.gold, "toast_display_time", 2000));
        }
    }

    private Map<String, Object> taskList(User u, Req r) {
        List<Object> tasks = new ArrayList<>();
        boolean signed = today().equals(u.lastSign);
        tasks.add(Json.obj("task_key", "sign_in", "status", signed ? "done" : "ready", "reward_amount", DAY_REWARDS[signDay(u) - 1]));
        tasks.add(Json.obj("task_key", "treasure", "status", now() >= u.treasureNext ? "ready" : "waiting",
                "reward_amount", TREASURE_GOLD, "next_time", chestOpens(u)));
        tasks.add(Json.obj("task_key", "meal", "status", mealStatus(u), "reward_amount", MEAL_GOLD));
        for (String key : u.custom.keySet()) {
            Map<String, Object> p = progressData(u, key);
            tasks.add(Json.obj("task_key", key, "status", (Integer) p.get("target_value") == 0 ? "done" : "doing",
                    "step_value", p.get("step_value"), "target_value", p.get("target_value")));
        }
        return Json.obj("polaris_page", r.str("polaris_page"), "task_list", tasks, "gold", u.gold, "rmb", u.rmb);
    }

    private Map<String, Object> widgetEntry(User u) {
        Map<String, Object> sign = signInDetail(u);
        Map<String, Object> signAd = offerAd(u, "sign_in_excitation", 2 * DAY_REWARDS[signDay(u) - 1]);
        signAd.put("display_top", sign.get("display_title_first"));
        signAd.put("display_middle", "第" + sign.get("today_day") + "天");
        signAd.put("display_bottom", sign.get("display_title_second"));
        boolean chestReady = now() >= u.treasureNext;
        return Json.obj("is_sign_in_completed", sign.get("is_sign_in_completed"),
                "sign_detail", Json.obj("is_ad", true, "ad", signAd),
                "cur_time", now(), "next_time", chestOpens(u),
                "treasure_detail", Json.obj("is_ad", true, "ad", Json.obj("rit", rit("treasure_excitation"), "ad_task_key", "treasure_excitation")),
                "red_dot", Json.obj("sign_in", !(Boolean) sign.get("is_sign_in_completed"), "treasure", chestReady,
                        "redpack", !u.redpackClaimed),
                "gold", u.gold, "rmb", u.rmb);
    }

    // ---- settings, popups, reports ----

    private Map<String, Object> settingValues(String keys) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : keys.split(",")) {
            String value;
            switch (key.trim()) {
                case "next_req_interval": value = "600"; break;
                case "req_frequency_control_switch": value = "1"; break;
                case "next_refresh": value = String.valueOf(now() + 600); break;
                case "max_get_inv_code_t": value = "3"; break;
                case "inv_code_patterns": value = Json.write(Json.arr(INVITE_PATTERN)); break;
                default: continue;
            }
            data.put(key.trim(), Json.obj("value", value));
        }
        return data;
    }

    private Map<String, Object> popup(User u, Req r) {
        String key = r.str("key").isEmpty() ? "default" : r.str("key");
        boolean pop = u.popupsShown.add(key);
        String page = u.rmb >= 30 ? "page/withdraw" : "page/task";
        return Json.obj("pop_up", pop, "pop_key", key, "callback_url", r.origin + RewardServer.API_V1 + "message/read",
                "action_url", r.origin + RewardServer.PAGES + page, "destination", r.str("page"));
    }

    private Map<String, Object> report(User u, Req r) {
        u.reports.add(Json.obj("type", r.need("type"), "extra", r.str("extra"), "time", now()));
        return Json.obj("type", r.str("type"), "report_count", u.reports.size());
    }

    private Map<String, Object> initReward(User u, Req r) {
        String key = RewardServer.packageKey(server.packageName);
        Map<String, Object> rits = new LinkedHashMap<>();
        RIT.forEach((k, v) -> rits.put(k, String.valueOf(v)));
        Map<String, Object> settings = Json.obj("is_gold_pendant", true, "is_ad_enable_pendant", true,
                "enable_html_preload", true, "enable_web_close", true, "is_show_screen_ad", true, "is_show_banner_ad", true,
                "enable_prerender", false, "enable_redpacket_auto_withdraw", !u.withdrawUsed.contains("redpack_take_cash"),
                "is_get_device_info_polling", false, "is_show_privacy_policy", true,
                "privacy_policy_content", "使用任务与提现功能前，请阅读并同意<a href=\"" + r.origin + RewardServer.PAGES
                        + "page/privacy\">隐私政策</a>。",
                "excitation_ad_preload_config", Json.obj("enable", true, "network_type", "all"),
                "express_ad_preload_config", Json.obj("enable", true, "network_type", "all", "is_signin_preload", true,
                        "signin_ad_rit", String.valueOf(rit("sign_in_express"))));
        return Json.obj("is_block", r.str("rap_id").isEmpty(), "rit_map", rits,
                "ad_params", Json.obj("screen_show_probability", 50, "screen_total_amount", 3),
                "settings", settings, "pop_config", Json.obj("dialog_close_count_down", 3, "dialog_close_type", 0),
                "weixin_app_id", "wx" + key.substring(0, 16), "encrypt_paths", Json.arr());
    }

    /** For the pages: the balance line of the user a page request names, or null. */
    synchronized String balanceLine(Map<String, Object> params) {
        try {
            User u = user(new Req(params, ""));
            return "金币 " + u.gold + " · 现金 " + u.rmb / 100.0 + " 元 · 邀请码：" + inviteCode(u);
        } catch (Refused e) {
            return null;
        }
    }
}
