/*
 * Shared base for parsers that load a JSON config: subclasses name the config file and its menu,
 * read the text through readJSONFileToString, and fill their manager in parseFromFile.
 */
package com.miui.cit.parser;

import android.util.Log;

import com.miui.cit.utils.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Base of the JSON config parsers: a parser reads its config file (or the bundled asset copy) and
 * fills its manager.
 */
public abstract class ConfigParser extends Parser {

    public abstract void parseFromFile();

    /** Menu the parsed items belong to. */
    public abstract String getMenuType();

    /** Path of the config file. */
    public abstract String getConfigName();

    /** Path to read; called before a parser records the path it tried, so this is the default path. */
    protected String getConfigFilePath() {
        return getConfigName();
    }

    /** The file's content, or null when it cannot be opened. */
    protected String readJSONFileToString(String filePath) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // ends in the null result and a log line tagged with getDescription().
            return FileUtil.convertStreamToString(new FileInputStream(filePath));
        } catch (IOException e) {
            Log.e(getDescription(), Log.getStackTraceString(e));
            return null;
        }
    }
}
