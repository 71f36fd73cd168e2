package app.property;

/**
 *
 * @param <T> the class that has the property
 */
public abstract class FloatProperty<T> extends Property {
    /**
     * Values are passed to set() boxed as Float.
     */
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);

    @SuppressWarnings("unchecked")
    @Override
    public void set(Object object, Object value) {
        // Unboxing throws NullPointerException on a null value and ClassCastException if the value
        // is not a Float.
        setValue(((T) object), ((Float) value));
    }
}
