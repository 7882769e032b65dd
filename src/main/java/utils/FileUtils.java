/*
 * Non-instantiable holder whose one method forwards to Utility.getPath and returns that answer
 * unchanged, null included.
 */
package utils;

import android.content.Context;
import android.net.Uri;

import com.vallanex.common.Utility;

/**
 * File helpers for picked documents.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Readable file path of a picked Uri (a cache copy when the provider exposes no file), or
     * null when it cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        return Utility.getPath(context, uri);
    }
}
