/*
 * Has no members; RemoteConfigBase only holds a field of this type.
 */
package app.remoteconfig;

public class ConfigValues {
}
