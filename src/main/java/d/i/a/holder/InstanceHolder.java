/*
 * Declares one static field of its own type, which stays null until some code assigns it.
 */
package d.i.a.holder;

public class InstanceHolder {

	public static InstanceHolder instance;

}
