/*
 * Holds one public constant: a two-element array of int ids in a fixed order.
 */
package d.i.a.tip;

public final class ToggleViewAttrs {

    public static final int[] COLOR_ATTRS = new int[]{
            2130903219,
            2130903223
    };
}
