/*
 * Declares an empty interface, which is the return type of TipManager.getImpl.
 */
package d.i.a.tip;

public  interface TipListener {
}
