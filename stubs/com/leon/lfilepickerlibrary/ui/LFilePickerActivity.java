// Stand-in for LFilePicker's picker screen: a plain list of the start folder's entries.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files (or folders) directly inside the start path that pass the name filter and the
 * size limit. A tap returns that one path as the list extra "paths" with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
public class LFilePickerActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_START_PATH = "start_path";
    public static final String EXTRA_FILTER = "file_filter";
    public static final String EXTRA_FILE_SIZE = "file_size";
    public static final String EXTRA_IS_GREATER = "is_greater";
    public static final String EXTRA_CHOOSE_FILES = "choose_files";
    public static final String EXTRA_THEME = "theme";

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        String startPath = intent.getStringExtra(EXTRA_START_PATH);
        String[] filter = intent.getStringArrayExtra(EXTRA_FILTER);
        long fileSize = intent.getLongExtra(EXTRA_FILE_SIZE, 0);
        boolean isGreater = intent.getBooleanExtra(EXTRA_IS_GREATER, false);
        boolean chooseFiles = intent.getBooleanExtra(EXTRA_CHOOSE_FILES, true);

        // A null start path lists nothing here, whereas LFilePicker falls back to the external
        // storage root.
        File[] entries = startPath == null ? null : new File(startPath).listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                // In file mode the folders are dropped, so the user cannot go deeper; LFilePicker
                // lists folders too and opens them on a tap.
                if (entry.isFile() != chooseFiles) {
                    continue;
                }
                if (chooseFiles && !passes(entry, filter, fileSize, isGreater)) {
                    continue;
                }
                files.add(entry);
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(files.get(position).getAbsolutePath())));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(listView);
    }

    private static boolean passes(File file, String[] filter, long fileSize, boolean isGreater) {
        if (filter != null && filter.length > 0) {
            boolean matched = false;
            for (String ending : filter) {
                if (file.getName().toLowerCase().endsWith(ending.toLowerCase())) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        if (fileSize > 0) {
            return isGreater ? file.length() > fileSize : file.length() <= fileSize;
        }
        return true;
    }
}
