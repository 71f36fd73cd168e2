package d.i.a.tip;

public final class TipIconIds {

    public static final int[] ICON_IDS = new int[]{
            2130903219,
            2130903223
    };
}
