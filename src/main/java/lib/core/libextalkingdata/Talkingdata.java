/*
 * Reports game analytics to TalkingData. initSDK starts the SDK with an app id and a channel read
 * from the manifest meta-data, then registers the device id as the account. userAction sends each
 * known action id to the matching account, virtual-currency, item, mission or custom-event call.
 * It reads its arguments by position from otherParams, so each action expects the fixed order used
 * below. The lifecycle callbacks do nothing.
 */
package lib.core.libextalkingdata;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import rentebex.ipk.extension.SdkExtension;
import rentebex.ipk.general.RUtils;

/**
 * 数据统计模块：talkingData
 */
public class Talkingdata extends SdkExtension {

    public Talkingdata(Context context) {
        super(context);
    }

    /**
     * talkingdata初始化方法.
     * 初始化talkingData的方法
     *
     * @param context
     */
    public static void initSDK(Context context) {
        Log.i("KengSDK", "Talkingdata（数据统计）开始初始化");
        // Both arguments come from manifest meta-data keys, so the app id or channel is changed in
        // the manifest, not here.
        TalkingDataGA.init(context,
                RUtils.getMetaDataKey(context, "TALKINGDATA_APPID"),
                RUtils.getMetaDataKey(context, "KENG_CHANNEL"));
        Log.i("KengSDK", "Talkingdata（数据统计）输出当前用户id：" + RUtils.getDeviceId(context));

        // Until a user action replaces it, the device id is the account, with a fixed server and
        // name; of the two levels set, the last one (2) is the one that stays.
        TDGAAccount account = TDGAAccount.setAccount(RUtils.getDeviceId(context));
        account.setLevel(1);
        account.setGameServer("史小坑服");
        account.setLevel(2);
        account.setAccountName("史小坑");
        account.setGender(TDGAAccount.Gender.UNKNOW);

    }

    /**
     * 数据统计模块：TalkingData SDK
     * userAction
     *
     * @param propsID     状态Id
     * @param actionId    数据统计动作id
     * @param otherParams 统计需要的其他参数
     */
    public void userAction(String propsID, String actionId, String[] otherParams) {
        Log.i("KengSDK", "进入数据统计方法(talkingdata)");
        // Each action id is compared by equals on a literal, so a null or unknown actionId matches
        // no branch and the call only logs.
        if ("user".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)user");
            // otherParams order is account id, level, server, final level, name. Integer.valueOf
            // throws NumberFormatException on non-numeric level text, and a shorter array throws
            // ArrayIndexOutOfBoundsException.
            TDGAAccount account = TDGAAccount.setAccount(otherParams[0]);
            account.setLevel(Integer.valueOf(otherParams[1]));
            account.setGameServer(otherParams[2]);
            account.setLevel(Integer.valueOf(otherParams[3]));
            account.setAccountName(otherParams[4]);
            account.setGender(TDGAAccount.Gender.UNKNOW);

        } else if ("pay".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)pay");
            // otherParams order is order id, product id, amount in CNY, virtual-currency amount;
            // for example {"o1","p1","6","60"} records a 6 CNY request for 60 units.
            TDGAVirtualCurrency.onChargeRequest(otherParams[0], otherParams[1],
                    Double.parseDouble(otherParams[2]), "CNY",
                    Double.parseDouble(otherParams[3]), "第三方支付");
        } else if ("paysuccess".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)paysuccess");
            // Reads only the order id at index 0, the same position the pay action uses for it.
            TDGAVirtualCurrency.onChargeSuccess(otherParams[0]);
        } else if ("rewarditems".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)rewarditems");
            // Index 0 is the amount, parsed as a double, so "50" becomes 50.0; index 1 is the
            // reason.
            TDGAVirtualCurrency.onReward(Double.parseDouble(otherParams[0]), otherParams[1]);
        } else if ("useitems".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)useitems");
            // otherParams order is item, count, price. The count goes through Integer.valueOf, so
            // "3.0" throws, while the price accepts decimals.
            TDGAItem.onPurchase(otherParams[0], Integer.valueOf(otherParams[1]),
                    Double.parseDouble(otherParams[2]));
        } else if ("levelstart".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)levelstart");
            // The three mission actions read the mission id at index 0; levelfailed also sends a
            // cause at index 1.
            TDGAMission.onBegin(otherParams[0]);
        } else if ("levelwin".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)levelwin");
            TDGAMission.onCompleted(otherParams[0]);
        } else if ("levelfailed".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)levelfailed");
            TDGAMission.onFailed(otherParams[0], otherParams[1]);
        } else if ("customevent".equals(actionId)) {
            Log.i("KengSDK", "进入数据统计方法(talkingdata)customevent");
            // The event carries a single parameter under the key msg, taken from index 1, with the
            // event id from index 0.
            Map<String, String> params = new HashMap<String, String>();
            params.put("msg", otherParams[1]);
            TalkingDataGA.onEvent(otherParams[0], params);
        }
    }

    /**
     * 回调Activity onResume
     */
    public void onResume() {
    }

    /**
     * 回调Activity onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void onDestroy() {
    }

    public void onPause() {
    }

    protected void onInit() {
    }
}
