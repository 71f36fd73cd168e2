/*
 * Declares no methods; EventSender casts the held instance to AppHolder.
 */
package app.remoteconfig;

public interface ConfigStore {
}
