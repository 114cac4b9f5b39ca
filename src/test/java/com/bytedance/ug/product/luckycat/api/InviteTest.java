/*
 * Each test starts the SDK afresh and talks to the test server through Reply, asserting the
 * reply's code or its positional callback arguments. One test checks the refusals of
 * postInviteCode. The other has three new users enter the user's code, then pages getFriendList
 * two at a time until the server reports no more.
 */
package com.bytedance.ug.product.luckycat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetFriendListCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IGetInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.callback.IPostInviteCodeCallback;
import com.bytedance.ug.sdk.luckycat.api.model.FriendInfo;
import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.OtherUser;
import testsupport.Reply;
import testsupport.TestSdk;

/** Invite codes: the user's own code, entering a friend's, and the friends who entered the user's. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Before
    public void start() throws Exception {
        TestSdk.start();
    }

    private static Reply post(String code) throws Exception {
        return Reply.of(IPostInviteCodeCallback.class, cb -> LuckyCatToBSDK.postInviteCode(code, cb));
    }

    @Test
    public void postInviteCodeBindsOnceAndNeverToOnesOwnCode() throws Exception {
        String own = Reply.of(IGetInviteCodeCallback.class, LuckyCatToBSDK::getInviteCode).ok().arg(0);
        // Entering one's own code is refused with 10015, the same code as a second binding further
        // down.
        assertEquals(10015, post(own).code());
        // A first real binding pays a positive gold reward.
        RewardMoney reward = post(new OtherUser().inviteCode()).ok().arg(0);
        assertEquals(MoneyType.GOLD, reward.getMoneyType());
        assertTrue(reward.getAmount() > 0);
        assertEquals(10015, post(new OtherUser().inviteCode()).code());
    }

    @Test
    public void friendListPagedToTheEnd() throws Exception {
        String own = Reply.of(IGetInviteCodeCallback.class, LuckyCatToBSDK::getInviteCode).ok().arg(0);
        List<String> friends = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            OtherUser friend = new OtherUser();
            friend.post("relation/post_invite_code", new JSONObject().put("invite_code", own));
            // Inserted at the front, so the list runs newest first, the order the paged list must
            // return.
            friends.add(0, friend.deviceId);
        }
        List<String> seen = new ArrayList<>();
        int count = 0;
        String cursor = null;
        boolean more = true;
        while (more) {
            // A final copy for the lambda, because cursor changes every round.
            String at = cursor;
            Reply page = Reply.of(IGetFriendListCallback.class, cb -> LuckyCatToBSDK.getFriendList(2, at, cb)).ok();
            // Arguments by position: 0 is the total count, 2 the page's friends, 3 whether more
            // remain, 4 the next cursor.
            count = page.arg(0);
            for (FriendInfo friend : page.<List<FriendInfo>>arg(2)) {
                seen.add(friend.getUserId());
                assertTrue(friend.getProfit() > 0);
            }
            // Ends the loop with a failure if the server keeps reporting more pages.
            assertTrue("paging doesn't advance", seen.size() < 1000);
            more = page.arg(3);
            cursor = page.arg(4);
        }
        assertEquals(count, seen.size());
        // The three new friends must come first; the total count must equal every friend seen
        // across pages.
        assertEquals(friends, seen.subList(0, 3));
    }
}
