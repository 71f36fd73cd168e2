package app.property;

/**
 *
 * @param <T> the class that has the property
 * @param <V> the property value type
 */
public abstract class Property<T, V> {
    public final String name;

    public abstract V getValue(T object);

    /**
     * Read-only by default; subclasses that accept writes must override this, or every write
     * throws.
     */
    public void set(T object, V value) {
        throw new UnsupportedOperationException("Property " + name + " is read-only");
    }

    /**
     * Only the name is kept; clazz is not stored.
     */
    public Property(Class<V> clazz, String name) {
        this.name = name;
    }
}
