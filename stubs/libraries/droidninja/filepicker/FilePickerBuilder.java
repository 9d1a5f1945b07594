/*
 * Stand-in for the filepicker library, which the registry does not serve: the chained calls the
 * app makes, and pickFile, which opens FilePickerActivity for one file with an added extension.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerBuilder {

    private final ArrayList<String> mExtensions = new ArrayList<>();
    private int mTheme;
    private String mTitle;
    private int mOrientation;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /**
     * One file is picked.
     */
    public FilePickerBuilder setMaxCount(int count) {
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        mTheme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        mTitle = title;
        return this;
    }

    public FilePickerBuilder addFileSupport(String title, String[] extensions, int drawable) {
        mExtensions.addAll(Arrays.asList(extensions));
        return this;
    }

    /**
     * Only the added extensions are offered.
     */
    public FilePickerBuilder enableDocSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean enable) {
        return this;
    }

    /**
     * Files are listed by name.
     */
    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    public FilePickerBuilder withOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public void pickFile(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class)
                .putStringArrayListExtra("EXTENSIONS", mExtensions)
                .putExtra("THEME", mTheme)
                .putExtra("TITLE", mTitle)
                .putExtra("ORIENTATION", mOrientation), FilePickerConst.REQUEST_CODE_DOC);
    }
}
