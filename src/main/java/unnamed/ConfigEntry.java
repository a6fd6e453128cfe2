/*
 * Mutable holder for one entry's settings; the constructor ignores its owner argument.
 */
package unnamed;

final class ConfigEntry {
    String proxy;

    String name;

    String type;

    boolean enabled;

    ApnEntry[] options;

    ConfigEntry(ApnSelectForm owner) {}
}
