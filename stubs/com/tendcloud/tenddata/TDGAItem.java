// Stand-in for TalkingData's item events, written for this project: records them (see TalkingDataGA).
package com.tendcloud.tenddata;

public class TDGAItem {
    public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        TalkingDataGA.record("purchase", item + "," + itemNumber + "," + priceInVirtualCurrency);
    }
}
