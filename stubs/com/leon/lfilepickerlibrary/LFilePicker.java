// Stand-in for LFilePicker's builder.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/**
 * Collects the picker's settings and starts LFilePickerActivity for a result. The picked paths
 * come back as the String list extra "paths".
 */
public class LFilePicker {

    private Activity activity;
    private int requestCode;
    private String title;
    private String startPath;
    private boolean isGreater;
    private long fileSize;
    private boolean chooseMode = true;
    private String[] fileFilter;
    private int theme;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** the plain list shows no icons */
    public LFilePicker withIconStyle(int iconStyle) {
        return this;
    }

    /** multiple selection on/off; the plain list picks one file */
    public LFilePicker withMutilyMode(boolean mutilyMode) {
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /** true lists files larger than the size, false files up to the size */
    public LFilePicker withIsGreater(boolean isGreater) {
        this.isGreater = isGreater;
        return this;
    }

    /** file size limit in bytes, 0 for none */
    public LFilePicker withFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /** true picks files, false folders */
    public LFilePicker withChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
        return this;
    }

    /** name endings to list, e.g. ".bin" */
    public LFilePicker withFileFilter(String[] fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    public LFilePicker withTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void start() {
        // Nothing checks that withActivity was called first, unlike LFilePicker, which throws a
        // RuntimeException when no activity or fragment was given.
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, startPath);
        intent.putExtra(LFilePickerActivity.EXTRA_FILTER, fileFilter);
        intent.putExtra(LFilePickerActivity.EXTRA_FILE_SIZE, fileSize);
        intent.putExtra(LFilePickerActivity.EXTRA_IS_GREATER, isGreater);
        intent.putExtra(LFilePickerActivity.EXTRA_CHOOSE_FILES, chooseMode);
        intent.putExtra(LFilePickerActivity.EXTRA_THEME, theme);
        activity.startActivityForResult(intent, requestCode);
    }
}
