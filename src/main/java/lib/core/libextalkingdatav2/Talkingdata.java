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

    /**
     * The event name comes first; the second value is sent under the single key "msg".
     */
    public void customevent(String string, String string1) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msg", string1);
        TalkingDataGA.onEvent(string, params);
    }

    public void levelfailed(String msg, String msg1) {
        TDGAMission.onFailed(msg, msg1);
    }

    public void levelstart(String msg) {
        TDGAMission.onBegin(msg);
    }

    public void levelwin(String msg) {
        TDGAMission.onCompleted(msg);
    }

    /**
     * TalkingData is not started here, so the SDK must already be initialised elsewhere before
     * these calls.
     */
    @Override
    public void onInit(CommonCallListener callListener) {
    }

    /**
     * string2 is the amount in CNY and string3 the virtual currency amount. Both go through
     * Double.parseDouble and throw on non-numeric text.
     */
    public void pay(String string, String string1, String string2, String string3) {
        TDGAVirtualCurrency.onChargeRequest(string, string1,
                Double.parseDouble(string2), "CNY",
                Double.parseDouble(string3), "第三方支付");
    }

    public void paysuccess(String string) {
        TDGAVirtualCurrency.onChargeSuccess(string);
    }

    public void rewarditems(String string, String string1) {
        TDGAVirtualCurrency.onReward(Double.parseDouble(string), string1);
    }

    public void useitems(String string, String string1, String string2) {
        // The count must be an integer string; "1.5" throws NumberFormatException.
        TDGAItem.onPurchase(string, Integer.valueOf(string1),
                Double.parseDouble(string2));
    }

    public void user(String string, String string1, String string2, String string3, String string4) {
        // string3 is applied after string1, so string3 is the level that stays.
        TDGAAccount account = TDGAAccount.setAccount(string);
        account.setLevel(Integer.valueOf(string1));
        account.setGameServer(string2);
        account.setLevel(Integer.valueOf(string3));
        account.setAccountName(string4);
        account.setGender(TDGAAccount.Gender.UNKNOW);
    }

}
