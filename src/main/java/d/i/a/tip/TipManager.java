/*
 * Lazily creates one shared TipManager and holds the static OverlayTypeProvider that TipIndicator
 * reads when its class loads.
 */
package d.i.a.tip;

public class TipManager {

    public static TipManager instance;
    /**
     * Setting this before TipIndicator is first used skips the ROM detection there. Later
     * assignments leave TipIndicator.windowType unchanged.
     */
    public static OverlayTypeProvider provider;

    public static TipManager getInstance() {
        if (instance == null) {
            synchronized (TipManager.class) {
                if (instance == null) {
                    instance = new TipManager();
                }
            }
        }

        return instance;
    }


    public TipListener getImpl() {
        throw new IllegalStateException("Call init first!");
    }

}
