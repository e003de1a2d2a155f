/*
 * Builds a File for filename inside parentFolder without creating anything.
 */
package net.zalvotix.androidresub.util;

import java.io.File;

public class FilePathUtils {

    public static File getImageFileUri(File parentFolder, String filename) {
        return new File(parentFolder, filename);
    }
}
