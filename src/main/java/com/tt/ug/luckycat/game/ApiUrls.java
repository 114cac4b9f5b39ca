/*
 * Holds the fixed host name and the request endpoint addresses. Each endpoint constant is built
 * once, when the class initialises, by putting the HTTPS host in front of its path.
 */
package com.tt.ug.luckycat.game;

public final class ApiUrls {
    public static final String ibHost = "ib.snssdk.com";
    public static final String ibHostName = "ib.snssdk.com";
    public static final String httpIbBaseUrl = "http://ib.snssdk.com";
    public static final String openV1Prefix = "/luckycat/open/v1/";
    public static final String openV2Prefix = "/luckycat/open/v2/";
    /**
     * These initialisers call buildUrl, which only joins strings, so it works even though buildUrl
     * is declared further down. For example, the wallet record list path becomes the HTTPS host
     * followed directly by that path.
     */
    public static final String walletRecordListUrl = buildUrl("/luckycat/open/v2/wallet/record_list");
    public static final String takeCashRecordListUrl = buildUrl("/luckycat/open/v1/take_cash/record_list");
    public static final String takeCashRecordUrl = buildUrl("/luckycat/open/v1/take_cash/record");
    public static final String idGenUrl = buildUrl("/luckycat/open/v1/idgen/get_id");
    public static final String commonTaskAckUrl = buildUrl("/luckycat/open/v1/task/ack/common_task");
    public static final String consumeTaskAckUrl = buildUrl("/luckycat/open/v1/task/ack/consume_task");
    public static final String walletInfoUrl = buildUrl("/luckycat/open/v1/wallet/info");
    public static final String takeCashUrl = buildUrl("/luckycat/open/v1/take_cash/take_cash");
    public static final String strategyTaskInfoUrl = buildUrl("/luckycat/open/v1/task/strategy_task_info");
    public static final String takeCashPageDataUrl = buildUrl("/luckycat/open/v1/take_cash/page_data");
    public static final String getInviteCodeUrl = buildUrl("/luckycat/open/v1/relation/get_invite_code");
    public static final String postInviteCodeUrl = buildUrl("/luckycat/open/v1/relation/post_invite_code");
    public static final String friendPageUrl = buildUrl("/luckycat/open/v1/relation/friend_page");
    public static final String processBarUrl = buildUrl("/luckycat/open/v1/widget/process_bar");
    public static final int specialErrorCode = 10002;

    /**
     * The path is appended right after the host with no separator added, so it must start with
     * "/". The scheme here is always HTTPS, whatever httpIbBaseUrl holds.
     */
    private static String buildUrl(String path) {
        return "https://ib.snssdk.com" + path;
    }
}
