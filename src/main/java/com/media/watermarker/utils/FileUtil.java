/*
 * Small file-system helpers working on path strings: creating directories and empty files,
 * deleting trees, and summing sizes. Each public method returns a neutral value (false, null,
 * nothing or 0) for a null or empty path, and catches exceptions by printing the stack trace
 * instead of throwing. The private overloads do the recursion over File objects behind removeFile
 * and getFileSize.
 */
package com.media.watermarker.utils;

import java.io.File;

public class FileUtil {
    /**
     * mkdirs also creates any missing parents, so "a/b/c" can be made when only "a" exists.
     */
    public static boolean createDir(String dirPath) {
        if (dirPath == null || dirPath.length() <= 0) {
            return false;
        }

        try {
            File targetDir = new File(dirPath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Makes sure strPath exists as a directory, then creates subFileName inside it. A slash is
     * inserted only when strPath lacks one, so "/x" and "/x/" both give "/x/a.txt" for "a.txt". An
     * existing file is returned as is, not emptied.
     */
    public static File newFile(String strPath, String subFileName) {
        if (strPath == null || strPath.length() == 0 || subFileName == null || subFileName.length() == 0) {
            return null;
        }
        try {
            File dir = new File(strPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            StringBuilder sb = new StringBuilder(strPath);
            if (!strPath.endsWith("/")) {
                sb.append("/");
            }

            File targetFile = new File(sb.append(subFileName).toString());
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            return targetFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes a file or a whole directory tree; a path that does not exist is ignored.
     */
    public static void removeFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            File f = new File(path);
            if (f.exists()) {
                removeFile(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works depth-first: children are removed before their directory, because File.delete fails on
     * a directory that is not empty.
     */
    private static void removeFile(File f) {
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] subFiles = f.listFiles();
            if (subFiles != null && subFiles.length != 0) {
                for (File subFile : subFiles) {
                    removeFile(subFile);
                }
                f.delete();
            } else {
                f.delete();
            }
        }
    }

    /**
     * Returns a file's length, or the recursive total for a directory, as a float; totals above
     * 16,777,216 bytes are no longer exact.
     */
    public static float getFileSize(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }
        float size = 0;
        try {
            File f = new File(path);
            if (f.exists()) {
                size = getSize(f, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * The size argument only seeds the total for a directory; for a plain file it is replaced by
     * the file length, and callers pass 0.
     */
    private static float getSize(File f, float size) {
        try {
            if (f.isDirectory()) {
                File[] subFiles = f.listFiles();
                for (File subFile : subFiles) {
                    size += getSize(subFile, 0);
                }
            } else {
                size = f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
