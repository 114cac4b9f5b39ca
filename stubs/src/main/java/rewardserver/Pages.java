// Stand-in for the maker's reward server: the web pages under /luckycat/open_fission_falcon/ that
// SchemaModel and the task tab open. Each holds the marker the HTML preload looks for and, on load,
// tells the SDK it is ready over the JS bridge (LuckyCatBridge.postMessage, method luckycatWebPageReady).
package rewardserver;

import java.util.Map;

final class Pages {
    private static final String[][] TITLES = {
            {"page/task", "任务"}, {"page/profits", "收益明细"}, {"page/task_meal", "吃饭补贴"},
            {"page/withdraw", "提现"}, {"page/withdraw_result", "提现结果"}, {"page/feedback", "反馈"},
            {"page/questions", "常见问题"}, {"page/invitation_code", "邀请码"}, {"page/apprentices", "我的好友"},
            {"pop_up/treasure", "宝箱"}, {"page/privacy", "隐私政策"},
    };

    private Pages() {
    }

    /** The page at `path` (relative to the page prefix), or null when there is none. */
    static String render(String path, Rewards rewards, Map<String, Object> params) {
        String title = null;
        for (String[] t : TITLES) {
            if (t[0].equals(path)) title = t[1];
        }
        if (title == null) {
            return null;
        }
        String balance = rewards.balanceLine(params);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n"
                + (balance == null ? "" : "<p id=\"balance\">" + balance + "</p>\n")
                + "<p id=\"status\">loading</p>\n"
                + "<script>\n"
                + "window._luckycat_preload_success = true;\n"
                + "var startedAt = Date.now();\n"
                + "window.LuckyCatBridge_onMessage = function (msg) {\n"
                + "  if (msg.callback_id === 'page_ready') {\n"
                + "    document.getElementById('status').textContent = msg.code === 1 ? 'ready' : 'bridge failed: ' + msg.message;\n"
                + "  }\n"
                + "};\n"
                + "window.addEventListener('load', function () {\n"
                + "  if (!window.LuckyCatBridge) { document.getElementById('status').textContent = 'no bridge'; return; }\n"
                + "  LuckyCatBridge.postMessage(JSON.stringify({method: 'luckycatWebPageReady',\n"
                + "    params: {is_ready: true, data: {fcp: Date.now() - startedAt}}, callback_id: 'page_ready'}));\n"
                + "});\n"
                + "</script></body></html>\n";
    }
}
