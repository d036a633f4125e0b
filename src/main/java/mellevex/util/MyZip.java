/*
 * Packs a file or directory tree into a zip archive and extracts an archive into a target
 * directory, keeping last-modified times. Packing recurses through directories, naming each entry
 * by its path under the packed item's own name, with deflated or stored entries chosen per call.
 * Unpacking checks that each entry stays inside the target, writes files as they arrive and
 * restores directory times only after every entry is written. The path-based pack and unpack open
 * UTF-8 zip streams and hand them to the stream-based versions.
 */
package mellevex.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Deque;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MyZip {
    /**
     * Maps each choice to the ZipEntry constant passed to setMethod.
     */
    public enum Method {
        DEFLATED(ZipEntry.DEFLATED), STORED(ZipEntry.STORED);
        int method;

        Method(int method) {
            this.method = method;
        }
    }
    /**
     * A directory and its archived time, kept until extraction ends.
     */
    static class DirEntry {
        Path path;
        FileTime fileTime;
        DirEntry(Path path, FileTime fileTime) {
            this.path = path;
            this.fileTime = fileTime;
        }
    }

    /**
     * CRC-32 of the whole file, read in 2 KB chunks, used for STORED entries.
     */
    static long crc(Path path) throws FileNotFoundException, IOException {
        byte[] buffer = new byte[2048];

        CRC32 checksumCalculator = new CRC32();

        int n;
                try (InputStream fin = new FileInputStream(path.toFile())) {
                    while ((n = fin.read(buffer)) > 0) {
                        checksumCalculator.update(buffer, 0, n);
                    }

                }
                return checksumCalculator.getValue();
    }

    public static void pack(final Path path, ZipOutputStream zos, Method method, final Path root)
            throws IOException {
        // Entry names nest under root: packing a directory docs holding a.txt from an empty root
        // gives docs/ and then docs/a.txt, since each directory's entry name becomes the root for
        // its children.
        Path entryName= root.resolve(path.getFileName());
        byte[] buffer = new byte[2048];
        FileTime ftime = Files.getLastModifiedTime(path);
        if (Files.isDirectory(path)) {
            // The trailing slash marks the entry as a directory.
            ZipEntry entry= new ZipEntry(entryName+"/");
            entry.setLastModifiedTime(ftime);
            entry.setCreationTime(ftime);
            zos.putNextEntry(entry);
            DirectoryStream<Path> dirStream= Files.newDirectoryStream(path);
            for (Path p : dirStream) {
                pack(p, zos, method, entryName);
            }
        } else {
            try (InputStream fin = new FileInputStream(path.toFile())) {
                ZipEntry entry= new ZipEntry(entryName.toString());
                entry.setLastModifiedTime(ftime);
                entry.setCreationTime(ftime);
                entry.setMethod(method.method);
                if (method == Method.STORED) {
                    // stored entries need size and checksum before the data is written
                    entry.setCrc(crc(path));
                    entry.setSize(Files.size(path));
                    // -1 leaves the compressed size unknown; for a stored entry ZipOutputStream
                    // then takes the uncompressed size.
                    entry.setCompressedSize(-1);
                }
                zos.putNextEntry(entry);
                int nRead;
                while ((nRead = fin.read(buffer)) > 0) {
                    zos.write(buffer, 0, nRead);
                }
            }
        }
    }

    public static void unpack(final Path target, ZipInputStream zis)
            throws IOException {
        ZipEntry entry = null;
        byte[] buffer = new byte[2048];
        Deque<DirEntry> dirStack= new LinkedList<>();
        while (null != (entry = zis.getNextEntry())) {
            Path entryPath= target.resolve(entry.getName());
            // Normalizing both sides rejects names such as ../x that would resolve outside target.
            if (!entryPath.normalize().startsWith(target.normalize()))
                throw new IOException("Zip entry outside of target directory: " + entry.getName());
            System.out.println(entry.getName()+" :: "+ entryPath.toString());
            if (entry.isDirectory()) {
                // createDirectory needs the parent to exist and fails if the directory is already
                // there, so the target must not hold it yet. Directory entries must precede their
                // contents, since the file branch also needs its directory present.
                Files.createDirectory(entryPath);
                // Times are deferred because writing files into a directory changes its
                // modification time.
                dirStack.push(new DirEntry(entryPath, entry.getLastModifiedTime()));
            } else {
                try (FileOutputStream fout = new FileOutputStream(entryPath.toFile())) {
                    int n;
                    while ((n = zis.read(buffer)) > 0) {
                        fout.write(buffer, 0, n);
                    }
                }
                Files.setLastModifiedTime(entryPath, entry.getLastModifiedTime());

            }
        }
        // directory times are set last, after their contents were written
        for (DirEntry dir:dirStack) {
            // Iterating the deque visits the most recently pushed directory first.
            Files.setLastModifiedTime(dir.path, dir.fileTime);
        }
    }

    /**
     * The root is the empty path, so the top entry is src's own file name.
     */
    static void pack(final Path src, final Path zip, Method method)
            throws FileNotFoundException, IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip.toFile()), Charset.forName("UTF-8"))) {
            pack(src, zos, method, Paths.get(""));
        }
    }

    static void unpack(final Path target, final Path zip)
            throws FileNotFoundException, IOException {

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip.toFile()),  Charset.forName("UTF-8"))) {
            unpack(target, zis);
        }
    }

    /**
     * Round-trip demo: packs one directory both deflated and stored, then extracts each archive
     * into its own new subdirectory.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        Path source = Paths.get("/home/medsrv/data/users.repository/AS/NH/CY/jsample");
        Path compressedZip = Paths.get("/home/jsample/tmp/compressed.zip");
        Path plainZip = Paths.get("/home/jsample/tmp/plain.zip");
        pack(source, compressedZip, Method.DEFLATED);
        pack(source, plainZip, Method.STORED);
        Path extracted = Paths.get("/home/jsample/tmp/extracted");
        Path decompressed = extracted.resolve("decompressed");
        Path unpacked = extracted.resolve("unpacked");
        Files.createDirectories(decompressed);
        unpack(decompressed, compressedZip);
        Files.createDirectories(unpacked);
        unpack(unpacked, plainZip);
    }

}
