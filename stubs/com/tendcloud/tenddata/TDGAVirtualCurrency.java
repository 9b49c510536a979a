// Stand-in for TalkingData's payment and virtual-currency events, written for this project: records them
// (see TalkingDataGA).
package com.tendcloud.tenddata;

/**
 * Only records charge and reward events, where TalkingData's SDK would report them to its service.
 */
public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.record("chargeRequest", orderId + "," + iapId + "," + currencyAmount + " " + currencyType
                + "," + virtualCurrencyAmount + "," + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        TalkingDataGA.record("chargeSuccess", orderId);
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        TalkingDataGA.record("reward", virtualCurrencyAmount + "," + reason);
    }
}
