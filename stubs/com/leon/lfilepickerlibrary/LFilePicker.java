// Stand-in for LFilePicker's builder (obfuscated setter names as the callers use them).
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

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

    /** withActivity */
    public LFilePicker a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** withRequestCode */
    public LFilePicker b(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** withTitle */
    public LFilePicker a(String title) {
        this.title = title;
        return this;
    }

    /** withIconStyle; the plain list shows no icons */
    public LFilePicker c(int iconStyle) {
        return this;
    }

    /** multiple selection on/off; the plain list picks one file */
    public LFilePicker a(boolean mutilyMode) {
        return this;
    }

    /** withStartPath */
    public LFilePicker b(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /** true lists files larger than the size, false files up to the size */
    public LFilePicker c(boolean isGreater) {
        this.isGreater = isGreater;
        return this;
    }

    /** file size limit in bytes, 0 for none */
    public LFilePicker a(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    /** true picks files, false folders */
    public LFilePicker b(boolean chooseMode) {
        this.chooseMode = chooseMode;
        return this;
    }

    /** name endings to list, e.g. ".bin" */
    public LFilePicker a(String[] fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    /** withTheme */
    public LFilePicker a(int theme) {
        this.theme = theme;
        return this;
    }

    /** start */
    public void a() {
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
