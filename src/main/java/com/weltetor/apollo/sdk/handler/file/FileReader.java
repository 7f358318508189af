/*
 * Serves named entries from a directory tree on disk. Each space is a subdirectory of the base
 * directory, and each entry is a file in it. The listing methods skip hidden files. The
 * name-to-modified-time map lets callers detect changes between polls, and content is read whole
 * as a string.
 */
package com.weltetor.apollo.sdk.handler.file;

import com.weltetor.apollo.sdk.handler.Reader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileReader implements Reader {
    private final Path baseDir;

    /**
     * Fails fast with IllegalArgumentException when the base path is missing or is a plain file;
     * the check runs only at construction.
     */
    public FileReader(Path path) throws Exception {
        this.baseDir = path;
        ensurePathExisted(path);
    }

    private void ensurePathExisted(Path path) throws Exception {
        File file = new File(path.toUri());
        if (file.exists() && file.isDirectory()) {
            return;
        }
        throw new IllegalArgumentException("Path[" + path.toString() + "] not exist or isn't directory.");
    }

    /**
     * Rejects names starting with a dot, so hidden files never appear as entries.
     */
    private boolean validate(File pathname) {
        return pathname != null && !pathname.getName().startsWith(".");
    }

    @Override
    public List<String> loadNames(String space) {
        // For base "/data" and space "toggles" this resolves to "/data/toggles".
        File filesDir = new File(Paths.get(this.baseDir.toString(), space).toString());
        final File[] files = filesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return validate(pathname);
            }
        });
        List<String> strings = new ArrayList<String>();
        // listFiles returns null when the directory does not exist or cannot be read, so a missing
        // space yields an empty list rather than an error.
        if (files == null) {
            return strings;
        }
        for (File file : files) {
            strings.add(file.getName());
        }

        return strings;
    }

    @Override
    public Map<String, Long> loadNameAndModifiedTime(String space) {
        File filesDir = new File(Paths.get(this.baseDir.toString(), space).toString());
        final File[] files = filesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return validate(pathname);
            }
        });
        // An immutable empty map is returned for a missing or empty space, so callers must not add
        // to it.
        if (files == null || files.length == 0) {
            return Collections.emptyMap();
        }
        Map<String, Long> name2ModifiedTime = new HashMap<String, Long>(files.length);
        for (File file : files) {
            // lastModified gives milliseconds since the epoch, or 0 if the file vanished after it
            // was listed.
            name2ModifiedTime.put(file.getName(), file.lastModified());
        }
        return name2ModifiedTime;
    }

    @Override
    public String loadContent(String space, String name) throws IOException {
        // Decodes with the platform default charset; a missing file raises NoSuchFileException.
        return new String(Files.readAllBytes(Paths.get(this.baseDir.toString(), space, name)));
    }
}
