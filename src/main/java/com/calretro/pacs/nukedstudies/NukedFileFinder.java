/*
 * Walks the tree named by the REPOSITORY_TEMPMETA environment value and collects files accepted by
 * fileMatcher until limit is reached. Files.walkFileTree drives the callbacks. Entering a
 * directory pushes it on pathStack and, at study depth, saves its access time. Leaving a directory
 * pops it and writes that time back. close pops whatever the walk left open, so findFiles wraps
 * each walk in try-with-resources.
 */
package com.calretro.pacs.nukedstudies;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Walks the temporary meta repository collecting matching nuked study files and restores the
 * last access time of the visited study directories afterwards.
 */
class NukedFileFinder implements FileVisitor<Path>, AutoCloseable {

    /**
     * Stack size at a study directory: the root counts as 1, so root/a/b/c/d/study gives 6, five
     * levels below the root.
     */
    final static int STUDY_DIR_DEPTH = 6;

    List<Path> entries;

    int limit;

    int counter;

    BiPredicate<Path, BasicFileAttributes> fileMatcher;

    BiPredicate<Path, BasicFileAttributes> studyMatcher;

    /**
     * Access times saved on entering study-depth directories, keyed by path and read back when
     * those directories are popped.
     */
    Map<Path, FileTime> accessTimes;

    Deque<Path> pathStack;

    private NukedFileFinder(BiPredicate<Path, BasicFileAttributes> studyMatcher, BiPredicate<Path, BasicFileAttributes> fileMatcher, int limit) {
        this.studyMatcher = studyMatcher;
        this.fileMatcher = fileMatcher;
        this.entries = new LinkedList<>();
        this.accessTimes = new HashMap<>();
        this.pathStack = new ArrayDeque<>();
        this.limit = limit;
        this.counter = 0;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        pathStack.addLast(dir);
        if (pathStack.size() == STUDY_DIR_DEPTH) {
            accessTimes.put(dir, attrs.lastAccessTime());
            if (studyMatcher != null) {
                return studyMatcher.test(dir, attrs) ? FileVisitResult.CONTINUE : FileVisitResult.CONTINUE;
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        if (fileMatcher.test(file, attrs)) {
            entries.add(file);
            counter++;
            // With limit 3, the third match is added and the walk stops; a limit of 0 or less
            // still returns one match, since counter is 1 after the first.
            if (counter >= limit) {
                return FileVisitResult.TERMINATE;
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // Files whose attributes cannot be read are skipped, so one failure does not abort the
        // walk.
        return FileVisitResult.CONTINUE;
    }

    private void pop() throws IOException {
        // Checked before removal, because removeLast shrinks the stack below study depth.
        boolean needReset = pathStack.size() == STUDY_DIR_DEPTH;
        Path dir = pathStack.removeLast();
        if (needReset) {
            FileTime accessTime = accessTimes.get(dir);
            if (accessTime != null) {
                Files.setAttribute(dir, "basic:lastAccessTime", accessTime, LinkOption.NOFOLLOW_LINKS);
            }
        }
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        pop();
        return FileVisitResult.CONTINUE;
    }

    @Override
    public void close() {
        try {
            // A TERMINATE result skips postVisitDirectory for directories still open, so their
            // entries are popped here; any exception ends the loop and is not rethrown.
            while (!pathStack.isEmpty()) {
                pop();
            }
        } catch (Throwable t) {
        }
    }

    public static Collection<Path> findFiles(BiPredicate<Path, BasicFileAttributes> studyMatcher, BiPredicate<Path, BasicFileAttributes> fileMatcher, int limit) throws IOException {
        String tempMetaRepository = IMEnvBase.getEnv("REPOSITORY_TEMPMETA");
        Path dir = Paths.get(tempMetaRepository);
        try (NukedFileFinder fileFinder = new NukedFileFinder(studyMatcher, fileMatcher, limit)) {
            Files.walkFileTree(dir, fileFinder);
            // The list reaches the caller only after close has run and restored the remaining
            // access times.
            return fileFinder.entries;
        }
    }
}
