/*
 * Unpacks a zip archive into a folder by reading entries one after another from a ZipInputStream
 * and copying each file's bytes to the path of the same relative name, making folders along the
 * way.
 */
package ru.valvazo.eng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtility {

    /**
     * Extracts every entry of the zip under destDir, making the folders it needs.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // The trailing separator makes the prefix test below match only paths inside the folder:
        // with base "/data/s/", an entry resolving to "/data/s2/x" does not start with it.
        String base = dest.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File f = new File(dest, entry.getName());
                // The canonical path resolves "." and ".." parts, so an entry whose name leads out
                // of destDir stops the whole extraction with an IOException; files written before
                // it stay.
                if (!f.getCanonicalPath().startsWith(base))
                    throw new IOException("Invalid zip entry: " + entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Parents are made here too, since an entry's file may come before or without its
                // folder entry.
                f.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(f);
                try {
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies one entry only.
                    for (int n; (n = zip.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
