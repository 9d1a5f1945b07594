/*
 * Stand-in for the filepicker library, which the registry does not serve: lists the files with
 * the given extensions in the public Documents and Download folders, by name, and returns the one
 * tapped in FilePickerConst.KEY_SELECTED_DOCS.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setTheme(intent.getIntExtra("THEME", android.R.style.Theme_Material_Light));
        super.onCreate(savedInstanceState);
        setTitle(intent.getStringExtra("TITLE"));
        setRequestedOrientation(intent.getIntExtra("ORIENTATION", 0));

        List<String> extensions = intent.getStringArrayListExtra("EXTENSIONS");
        ArrayList<String> paths = new ArrayList<>();
        for (String folder : new String[]{Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS}) {
            // Only files directly in these two folders are found. The library's picker instead
            // finds documents across storage through the media store.
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                for (String extension : extensions) {
                    if (file.isFile() && file.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        Collections.sort(paths, (a, b) -> new File(a).getName().compareToIgnoreCase(new File(b).getName()));

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> selected = new ArrayList<>();
            selected.add(paths.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS, selected));
            finish();
        });
        setContentView(list);
    }
}
