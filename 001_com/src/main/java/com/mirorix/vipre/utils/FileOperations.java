/*
 * Path helpers, a recursive copy built from copyRecursive to copyFile to copyStream, a
 * subdirectory lister and a recursive delete. Failures are mostly absorbed: copyRecursive logs a
 * failed file and carries on, and deleteRecursive ignores every delete result.
 */
package com.mirorix.vipre.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileOperations {
    public static String joinPath(String dir, String file) {
        File filePath = new File(dir, file);
        return filePath.toString();
    }

    public static boolean isDirectory(String path) {
        File dir = new File(path);
        return (dir.exists() && dir.isDirectory());
    }

    public static void copyRecursive(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);
        if (srcFile.isDirectory()) {
            if (!dstFile.exists()) {
                // mkdir creates only the last level; this works because the recursion creates each
                // parent before descending into it, provided the top destination's parent exists.
                dstFile.mkdir();
            }
            final String files[] = srcFile.list();
            // list returns null on an I/O error; the directory's contents are then skipped without
            // logging.
            if (files == null) {
                return;
            }

            for (String file : files) {
                String srcFile2 = src + "/" + file;
                String dstFile2 = dst + "/" + file;
                copyRecursive(srcFile2, dstFile2);
            }
        } else {
            try {
                copyFile(srcFile, dstFile);
            } catch (IOException e) {
                // Only this file is skipped; the sibling files are still copied.
                DebugLog.debug(FileOperations.class.getName(), "Copying file failed", e);
            }
        }
    }

    public static void copyFile(File srcFile, File dstFile) throws IOException {
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[2048];
        int read;
        // Buffered with the same 2048 size as the read buffer; the close below also closes the
        // caller's out stream, while in stays open.
        BufferedOutputStream bos = new BufferedOutputStream(out, buffer.length);
        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, read);
        }
        bos.flush();
        bos.close();
    }

    public static List listSubdirectories(String path) {
        File dir = new File(path);
        // Holds absolute path Strings; it stays empty when the path is missing or cannot be
        // listed.
        List subDirectories = new ArrayList();

        if (dir.exists()) {
            final File files[] = dir.listFiles();

            if (files != null) {
                for (final File file : files) {
                    if (file.isDirectory()) {
                        subDirectories.add(file.getAbsolutePath());
                    }
                }
            }
        }

        return subDirectories;
    }

    public static void deleteRecursive(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File obj : files) {
                        // Children go first, since File.delete cannot remove a non-empty
                        // directory.
                        deleteRecursive(obj);
                    }
                }
            }
            file.delete();
        }
    }
}
