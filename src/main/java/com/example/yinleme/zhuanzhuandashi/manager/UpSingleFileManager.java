/*
 * Keeps one process-wide list of strings behind a lazily created singleton; cleanData empties that
 * list in place, so the same list object stays in use.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the files of the current single-file upload; screens clear it when they close.
 */
public class UpSingleFileManager {
    private static UpSingleFileManager instance;
    private final List<String> files = new ArrayList<>();

    public static synchronized UpSingleFileManager getInstance() {
        if (instance == null) {
            instance = new UpSingleFileManager();
        }
        return instance;
    }

    public void cleanData() {
        files.clear();
    }
}
