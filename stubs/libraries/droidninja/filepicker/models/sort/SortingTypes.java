/*
 * Stand-in for the filepicker library, which the registry does not serve: the picker sorts by name.
 */
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    name
}
