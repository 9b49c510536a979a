package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.config.SdkContext;
import cn.m4399.recharge.model.PayType;
import standin.StandInServer;

/** The recharge core: settings, pay-type config, launch history, pending orders. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCoreTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    private static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        SdkContext.getInstance().init(context);
        return context;
    }

    @Test
    public void settingsBuilderSetsWhatTheGettersRead() {
        new RechargeSettings.RechargeSettingsBuilder().setIntOption(1234).setStringOption("key-1")
                .setNamedIntOption("model", 2).setBooleanOption(true).setPayType(6).setServer("https://m.pay-service.example/")
                .setScale(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setChannelId(9).build();
        RechargeSettings settings = RechargeSettings.getInstance();
        assertEquals("1234", settings.getAppId());
        assertEquals("key-1", settings.getAppKey());
        assertEquals("model=2", settings.getConfigModel().toString());
        assertTrue(settings.isDebug());
        assertEquals(6, settings.getPayDefault());
        assertEquals("https://m.pay-service.example/", settings.getServerUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getPlatformId());
        assertEquals(9, settings.getChannelId());
        // setPayType takes only 0, 1, 6 and 7
        new RechargeSettings.RechargeSettingsBuilder().setPayType(67).build();
        assertEquals(0, RechargeSettings.getInstance().getPayDefault());
    }

    @Test
    public void launchHistoryKeepsLaunchesTypeAndTimesAcrossRestarts() {
        Context context = context();
        assertEquals(0, LaunchHistory.getTimes());
        assertEquals(68, LaunchHistory.getType());
        assertTrue(LaunchHistory.isFirstLaunch());
        LaunchHistory.recordLaunch();
        LaunchHistory.recordType(72);
        LaunchHistory.recordTimes();
        LaunchHistory.recordTimes();

        SdkContext.getInstance().init(context);
        assertEquals(2, LaunchHistory.getTimes());
        assertEquals(72, LaunchHistory.getType());
        assertTrue(LaunchHistory.isFirstLaunch());
        LaunchHistory.recordLaunch();
        assertFalse(LaunchHistory.isFirstLaunch());
    }

    @Test
    public void payTypesMergeServerEntriesWithLocalTexts() throws Exception {
        context();
        PageRules.defaultPayId = 72;
        JSONObject config = new JSONObject("{\"31\":{\"name\":\"移动短信\"},\"69\":{\"name\":\"QQ\"},"
                + "\"70\":{\"name\":\"网银\",\"shutdown\":\"维护\"},\"72\":{\"name\":\"移动卡\",\"sdk_version\":\"3-5\"},"
                + "\"82\":{},\"x\":null}");
        assertTrue(new PayTypeList().load(config));
        // the carriers' SMS pay types are only for the device's own carrier (this one has none)
        assertNull(PayTypeList.getPayType(31));
        assertNull(PayTypeList.getPayType(82));
        assertEquals("QQ钱包", PayTypeList.getPayType(69).detail.shortName);
        assertTrue(PayTypeList.getPayType(70).isDisabled());
        PayType card = PayTypeList.findById("72");
        assertEquals("充值卡充值", card.detail.pageTitle);
        assertEquals("https://m.pay-service.example/help/yidongka.html", card.detail.instructionLink);
        // the default pay type takes the texts of entry -1
        assertEquals("客服电话：400-000-0000", card.detail.telephone);
        assertNull(PayTypeList.getPayType(69).detail.telephone);
    }
}
