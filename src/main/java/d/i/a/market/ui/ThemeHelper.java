/*
 * An empty holder with only a no-argument constructor. ThemedActivity keeps one instance.
 */
package d.i.a.market.ui;

public class ThemeHelper {

    public ThemeHelper() {
    }
}
