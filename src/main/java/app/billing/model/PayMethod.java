/*
 * Payment channels, each with the string that is sent as pay_method to the order server.
 */
package app.billing.model;

public enum PayMethod {

    Alipay("alipay"),
    PlaySubs("play_subs"),
    PlayInapp("play_inapp"),
    WeChatPay("wechat_pay");

    public String value;

    PayMethod(String value) {
        this.value = value;
    }
}
