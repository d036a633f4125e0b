/*
 * Exposes build metadata as compile-time constants that other code can read. main prints each of
 * them to stdout.
 */
package com.calretro.pacs.toolbox;

/**
 * This class contains compile-time information about the last build.
 */
public class BuildInfo
{
    public static final String BUILD_TIME="2025-03-07 01:11:46";
    public static final boolean BUILD_DEBUG=true;
    public static final String GIT_COMMIT_ID="05ef1e9c57c1318e64ef95c3ed3dc9312a573b4a";
    public static final String GIT_COMMIT_PRETTY="server-9.0-14-0-462-g05ef1e9";
    public static final String GIT_COMMIT_DATE="20250301_155223";
    public static final String GIT_BRANCH="V10-Router";
    public static final int    GIT_COMMIT_NUMBER=7921;

    public static final int    GIT_BUILD_TAGS=0;

    /**
     * Prints one KEY=value line per constant. Most string values are wrapped in double quotes, but
     * the branch name is printed unquoted, as are the boolean and numeric values.
     */
    public static void main(String[] args)
    {
        System.out.println("BUILD_TIME=\""+BUILD_TIME+"\"");
        System.out.println("BUILD_DEBUG="+BUILD_DEBUG);
        System.out.println("GIT_COMMIT_ID=\""+GIT_COMMIT_ID+"\"");
        System.out.println("GIT_COMMIT_PRETTY=\""+GIT_COMMIT_PRETTY+"\"");
        System.out.println("GIT_COMMIT_DATE=\""+GIT_COMMIT_DATE+"\"");
        System.out.println("GIT_COMMIT_NUMBER="+GIT_COMMIT_NUMBER);
        System.out.println("GIT_BRANCH="+GIT_BRANCH);
        System.out.println("GIT_BUILD_TAGS="+GIT_BUILD_TAGS);
    }
}
