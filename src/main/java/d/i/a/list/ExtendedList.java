/*
 * Generic subclass of e_2 that adds no members, so it behaves exactly as e_2.
 */
package d.i.a.list;

import c.a.a.b.r.e_2;

public class ExtendedList<E> extends e_2<E> {


}
