/*
 * Tests of what the SDK reports: role events sent to the server with the role's data, game-stage
 * reports filtered across restarts, and named events forwarded to both event trackers. Stages are
 * counted in the server's received lines. Events are read from the static lists of AppEventsLogger
 * and AppsFlyerLib, which SdkTestBase clears before each test.
 */
package com.brinefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.brinefen.fossilunitysdk.CallMethod;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;

public class ReportsTest extends SdkTestBase {

    @Test
    public void roleReportsCarryTheRole() throws Exception {
        initAndLogin();
        CallMethod.YoFiSDKCreateRole();
        CallMethod.YoFiSDKLoginRole();
        CallMethod.YoFiSDKLevelUpRole();
        waitFor("role reports", () -> received("report/createRole") && received("report/roleLogin") && received("report/roleLevel"));
        // The role-level line must hold the role fields as one space-separated run, plus the
        // server id and the vip level.
        assertTrue(server.received.stream().anyMatch(l -> l.startsWith("report/roleLevel")
                && l.contains("roleId=1 roleLevel=45 roleName=赵云") && l.contains("serverId=1000001") && l.contains("vipLevel=10")));
    }

    private long gameStages(int stage) {
        // The space after the number keeps stage 3 from also matching stage=30 or stage=31.
        return server.received.stream().filter(l -> l.startsWith("report/gameStage") && l.contains("stage=" + stage + " ")).count();
    }

    @Test
    public void gameStageIsSentOnlyWhenItRisesAcrossRestarts() throws Exception {
        initAndLogin();
        CallMethod.YoFiSDKBuryingPoint(3);
        waitFor("stage 3", () -> gameStages(3) == 1);
        // Stage 2 is below the 3 already sent, so it is dropped; after the restart 3 is dropped
        // again, which shows the highest stage survives a restart, and only 4 goes out.
        CallMethod.YoFiSDKBuryingPoint(2);
        restartApp();
        initAndLogin();
        CallMethod.YoFiSDKBuryingPoint(3);
        CallMethod.YoFiSDKBuryingPoint(4);
        waitFor("stage 4", () -> gameStages(4) == 1);
        assertEquals(0, gameStages(2));
        assertEquals(1, gameStages(3));
    }

    @Test
    public void eventsReachBothTrackersUnderTheirMappedNames() throws Exception {
        initAndLogin();
        YoFiSDK.eventRecord("FirstOpen", new Bundle());
        Bundle level = new Bundle();
        level.putString("level", "5");
        YoFiSDK.eventRecord("RoleUpgrade", level);
        YoFiSDK.eventRecord("D2", new Bundle());
        // The empty event name is recorded by neither tracker, as the four-entry lists below show.
        YoFiSDK.eventRecord("", new Bundle());
        CallMethod.YoFiSDKBuryingPoint2("Tutorial_Complete");
        // Each tracker has its own mapping: FirstOpen becomes fb_mobile_activate_app and af_login,
        // and RoleUpgrade becomes fb_mobile_level_achieved and af_tutorial_completion. Names with
        // no mapping, such as D2, pass unchanged, and the BuryingPoint2 event prints its
        // parameters as {} in both lists.
        assertEquals("[fb_mobile_activate_app Bundle[{}], fb_mobile_level_achieved Bundle[{level=5}], D2 Bundle[{}], Tutorial_Complete {}]",
                AppEventsLogger.events.toString());
        assertEquals("[af_login {}, af_tutorial_completion {level=5}, D2 {}, Tutorial_Complete {}]", AppsFlyerLib.events.toString());
    }
}
