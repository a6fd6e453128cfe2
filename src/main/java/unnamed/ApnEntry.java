/*
 * Holds one APN entry's name, type and enabled flag as package-visible fields.
 */
package unnamed;

final class ApnEntry {
	String name;

	String type;

	boolean enabled;

	ApnEntry(ApnSelectForm owner) {}
}
