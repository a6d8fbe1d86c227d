/*
 * Stores streamed files in one directory under validated keys and returns their paths. After each
 * successful write it schedules a trim on a shared background thread. The trim deletes files older
 * than a day and, counting from newest to oldest, every recent file past the size limit.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class DiskFifoCache {

    private final File directory;
    private final long maxSize;

    /**
     * The whole key must match: 1 to 120 characters of lowercase letters, digits, underscore or
     * hyphen. With no slash or dot allowed, the file always sits directly inside the directory.
     */
    private static final Pattern keyPattern = Pattern.compile("[a-z0-9_-]{1,120}");

    /**
     * A single static thread shared by every instance, so trims run one after another in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Callable<Void> trimTask = new Callable<Void>() {
        @Override
        public Void call() {
            // Locks on the cache instance; put, remove and getPath do not take this lock.
            synchronized (DiskFifoCache.this) {
                trim();
            }
            return null;
        }
    };

    public DiskFifoCache(final File directory, long maxSize) {
        if (!directory.exists()) {
            throw new IllegalArgumentException("cache directory doesn't exist: " + directory.getName());
        }

        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * write a file to a directory of the cache
     */
    public void put(final String key, final InputStream stream) throws IOException {
        checkKey(key);
        File file = new File(directory, key);
        // An existing key is never overwritten, and in that case the stream is not read at all.
        if (file.exists()) return;

        FileOutputStream outputStream = null;
        boolean complete = false;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            complete = true;
        } finally {
            IoUtils.closeQuietly(outputStream);
            // If reading or writing throws, the partial file is deleted so a later put for the
            // same key can write it again.
            if (!complete) file.delete();
        }
        // The task is submitted but its Future is discarded. An IllegalStateException thrown by
        // trim is captured in that Future and never reaches the caller of put.
        executor.submit(trimTask);
    }

    /**
     * if key file exist, delete.
     */
    public void remove(String key) {
        File file = new File(directory, key);
        if (file.exists()) {
            if (!file.delete()) throw new IllegalStateException("can't delete cache file: " + file.getName());
        }
    }

    void checkKey(final String key) {
        if (!keyPattern.matcher(key).matches()) {
            throw new IllegalArgumentException("invalid key for DiskFifoCache: " + key);
        }
    }

    public String getPath(final String key) {
        File file = new File(directory, key);
        // Returns null both when the file is absent and when the canonical path cannot be
        // resolved.
        if (!file.exists()) return null;
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Cleanup files
     */
    void trim() {
        List<File> files = Arrays.asList(directory.listFiles());
        //Sort by date
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // Counts only files from the last 24 hours, newest first. Once the running total exceeds
        // maxSize, that file is deleted, and so is every older recent file, because deleted sizes
        // stay in the total. Example with maxSize 100 and files of 60, 50 and 30 bytes: totals 60
        // (kept), 110 (deleted), 140 (deleted).
        long totalSize = 0;
        for (File file : files) {
            if (System.currentTimeMillis() - file.lastModified() <= 24 * 60 * 60 * 1000) {
                totalSize += file.length();
                if (maxSize < totalSize) {
                    if (!file.delete()) throw new IllegalStateException("can't delete excessive cache files");
                }
            } else {
                if (!file.delete()) throw new IllegalStateException("can't delete outdated cache files");
            }
        }
    }

}
