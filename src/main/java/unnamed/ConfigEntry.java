package unnamed;

final class ConfigEntry {
    String label;

    String name;

    String address;

    boolean enabled;

    ApnEntry[] options;

    ConfigEntry(ApnSelectForm owner) {}
}
