/*
 * Base for int-valued properties: the generic set and the Integer overload both unbox and forward
 * to the abstract int setValue, so a null value throws NullPointerException.
 */
package app.property;

/**
 *
 * @param <T> the class that has the property
 */
public abstract class IntProperty<T> extends Property {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setValue(T object, int value);

    @SuppressWarnings("unchecked")
    @Override
    public void set(Object object, Object value) {
        setValue((T) object, ((Integer) value).intValue());
    }

    final public void setValue(T object, Integer value) {
        setValue(object, value.intValue());
    }
}
