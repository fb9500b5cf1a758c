/*
 * Packs a directory tree into a zip file and unpacks a zip into a directory, sharing a byte-copy
 * helper and a create-if-absent directory helper. Zipping recurses through addToZip, which writes
 * an entry for every directory and a data entry for every file, each named by its path from the
 * root folder's own name. Unzipping recreates those entries under the destination.
 */
package com.zalsadex.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static boolean ensureDirectory(File dir) {
        // Returns true when the directory already exists or was created along with any missing
        // parents, and false when mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    // The entries start with the goal folder's own name, so unzipping gives back one goal folder.
    public static void zipDirectory(String dir, String zipPath) throws IOException {
        File root = new File(dir);
        File zipFile = new File(zipPath);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            addToZip(out, root, root.getName() + "/", zipFile);
        } finally {
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix, File zipFile) throws IOException {
        // The empty entry ending in "/" records the directory itself, so empty folders survive a
        // round trip.
        out.putNextEntry(new ZipEntry(prefix));
        out.closeEntry();
        File[] children = dir.listFiles();
        for (int i = 0; i < children.length; ++i) {
            // Skips the archive being written, so a zip placed inside the directory it packs does
            // not try to include itself.
            if (children[i].equals(zipFile)) {
                continue;
            }
            if (children[i].isDirectory()) {
                // Recursion lengthens the prefix: root "run" with subfolder "img" gives entries
                // "run/", "run/img/" and "run/img/a.jpeg".
                addToZip(out, children[i], prefix + children[i].getName() + "/", zipFile);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + children[i].getName()));
            InputStream in = new FileInputStream(children[i]);
            copy(in, out);
            in.close();
            out.closeEntry();
        }
    }

    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names resolve against the destination, so entry "run/goal.xml" unpacked
                // into "mygoals" becomes mygoals/run/goal.xml.
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    ensureDirectory(file);
                    continue;
                }
                // Creates the parent folders too, which covers archives that have no directory
                // entries.
                ensureDirectory(file.getParentFile());
                OutputStream out = new FileOutputStream(file);
                // The zip stream reports end of data at the end of the current entry, so each file
                // gets only its own bytes.
                copy(in, out);
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the count actually read, so the last partial
        // chunk is not padded.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
