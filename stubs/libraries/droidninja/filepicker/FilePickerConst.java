/*
 * Stand-in for the filepicker library, which the registry does not serve: its request code and
 * result key.
 */
package droidninja.filepicker;

public class FilePickerConst {
    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
}
