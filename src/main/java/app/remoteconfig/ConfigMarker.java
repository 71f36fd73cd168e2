/*
 * Declares an empty interface with no methods for types to implement.
 */
package app.remoteconfig;

public interface ConfigMarker {
}
