/*
 * Where a license came from, with integer codes; Play subscription queries set PLAY_PRO_IAB.
 */
package app.billing.model;

public enum PurchaseSource {

    NONE(0),
    THINK_STORE(1),
    PLAY_PRO_KEY(2),
    PLAY_PRO_IAB(3);

    public int code;

    PurchaseSource(int code) {
        this.code = code;
    }
}
