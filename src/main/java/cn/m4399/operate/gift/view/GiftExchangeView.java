/*
 * Receives each stage of a gift-code exchange: loading on and off, then success with the code and
 * gift mark, or failure.
 */
package cn.m4399.operate.gift.view;

/**
 * 礼包码兑换的界面：GiftCodeExchanger 在兑换的各个阶段调用它
 */
public interface GiftExchangeView {
    void showLoading();

    void hideLoading();

    void showSuccess(String title, String tip, String code, String giftMark);

    void showFailure(String title, String message, String code);
}
