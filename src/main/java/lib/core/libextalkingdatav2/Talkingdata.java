/*
 * Exposes the same TalkingData reports as named plugin methods, one per action, each taking its
 * values as separate string arguments rather than a positional array. Numeric arguments arrive as
 * text and are parsed here, so non-numeric text throws NumberFormatException. onInit does nothing,
 * so this class does not start the SDK itself.
 */
package lib.core.libextalkingdatav2;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import rentebex.listeners.CommonCallListener;
import rentebex.modules.Plugin;

/**
 * 数据统计模块：talkingData
 */
public class Talkingdata extends Plugin {

    public void customevent(String eventId, String msg) {
        // Wraps msg in a one-entry map under the key msg, which is the only parameter the event
        // carries.
        Map<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        TalkingDataGA.onEvent(eventId, params);
    }

    public void levelfailed(String missionId, String cause) {
        TDGAMission.onFailed(missionId, cause);
    }

    public void levelstart(String missionId) {
        TDGAMission.onBegin(missionId);
    }

    public void levelwin(String missionId) {
        TDGAMission.onCompleted(missionId);
    }

    @Override
    public void onInit(CommonCallListener callListener) {
    }

    /**
     * currencyAmount is the amount in CNY and virtualCurrencyAmount the virtual currency amount. Both go through
     * Double.parseDouble and throw on non-numeric text.
     */
    public void pay(String orderId, String iapId, String currencyAmount, String virtualCurrencyAmount) {
        TDGAVirtualCurrency.onChargeRequest(orderId, iapId,
                Double.parseDouble(currencyAmount), "CNY",
                Double.parseDouble(virtualCurrencyAmount), "第三方支付");
    }

    public void paysuccess(String orderId) {
        // Only the order id is sent; it is the same first argument that pay sends with the
        // request.
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    public void rewarditems(String virtualCurrencyAmount, String reason) {
        // For example rewarditems("50", "daily") records 50.0 units given for the reason daily.
        TDGAVirtualCurrency.onReward(Double.parseDouble(virtualCurrencyAmount), reason);
    }

    public void useitems(String item, String itemNumber, String priceInVirtualCurrency) {
        // itemNumber goes through Integer.valueOf, so "3" gives 3 but "3.0" throws, while the
        // price is parsed as a double and accepts decimals.
        TDGAItem.onPurchase(item, Integer.valueOf(itemNumber),
                Double.parseDouble(priceInVirtualCurrency));
    }

    public void user(String accountId, String level, String gameServer, String finalLevel, String accountName) {
        // finalLevel is applied after level, so finalLevel is the level that stays.
        TDGAAccount account = TDGAAccount.setAccount(accountId);
        account.setLevel(Integer.valueOf(level));
        account.setGameServer(gameServer);
        account.setLevel(Integer.valueOf(finalLevel));
        account.setAccountName(accountName);
        // Gender is always recorded as unknown; no argument sets it.
        account.setGender(TDGAAccount.Gender.UNKNOW);
    }

}
