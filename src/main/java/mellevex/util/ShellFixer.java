package mellevex.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * Replaces a leading "#!/bin/sh" with "#!/bin/bash" in all regular files
 * below a root folder
 */
public class ShellFixer 
{
    private static final String BAD_PREFIX = "#!/bin/sh";
    private static final int BAD_PREF_LEN = BAD_PREFIX.length();
    private static final String GOOD_PREFIX = "#!/bin/bash";
    
    /**
     * Write log file
     * @param fname The file name
     */
    private void log(String fname)
    {
        if(m_log != null)
            m_log.println(fname);
    }

    private final Path m_root;
    private final PrintWriter m_log;
    private Path m_currentDir;
    private int m_counter = 0;
    private String prevMsg = "";
        
    /**
     * Logs statistics to std out
     */
    private void pushStats()
    {
        // The carriage return puts each status line over the previous one on the console.
        System.out.print('\r');
        String msg = m_counter + " | " + m_currentDir;
        System.out.print(msg);
        // When the new text is shorter than the old one, it is padded with spaces so no trailing
        // chars of the old line stay visible. For example, going from 12 chars to 9 writes 3
        // blanks.
        if(prevMsg.length() > msg.length())
        {
            System.out.print(new String(new char[prevMsg.length() - msg.length()])
                .replace('\0', ' '));
        }
        prevMsg = msg;
    }
    
    /**
     * Private constructor
     * @param args
     * @throws FileNotFoundException 
     */
    private ShellFixer(String[] args) throws FileNotFoundException
    {
        m_root = Paths.get(args[0]); // Get root starting folder
        // The log is opened only when a second argument is given; log() is a no-op otherwise.
        m_log = args.length < 2 ? null : new PrintWriter(args[1]);  // Open log file (optional)
    }
    
    /**
     * Process a file, replacing prefix
     * @param file File to process
     * @return true if replaced, false otherwise
     * @throws IOException 
     */
    private boolean processFile(Path file) throws IOException
    {
        try(FileInputStream fis = new FileInputStream(file.toFile());
                InputStreamReader ir = new InputStreamReader(fis))
        {
            // The buffer only needs room for the prefix, since at most BAD_PREF_LEN chars are ever
            // read here.
            BufferedReader br = new BufferedReader(ir, BAD_PREF_LEN);
            try
            {
                for(int i = 0; i < BAD_PREF_LEN; i++)
                {
                    int c = br.read();
                    // Any mismatch or a file shorter than the prefix leaves the file untouched.
                    // "#!/bin/shell" would also match, because only the first nine chars are
                    // compared.
                    if(c == -1 || (char)c != BAD_PREFIX.charAt(i))
                    {
                        return false;
                    }
                }
            }
            finally
            {
                // The reader must be closed before the file is rewritten below; try-with-resources
                // closes the wrapped streams again afterwards.
                br.close(); // These are double closed...
            }
        }
        
        // Get current file permissions
        Set<PosixFilePermission> permSet = Files.getPosixFilePermissions(file);
        
        // The whole file is read back as text and only the first BAD_PREF_LEN chars are swapped,
        // so "#!/bin/sh -e" becomes "#!/bin/bash -e".
        String orig = Helper.readTextFile(file.toString());
        Helper.writeTextFile(file.toString(), GOOD_PREFIX + 
                orig.substring(BAD_PREF_LEN));
        
        // Store original permissions back
        Files.setPosixFilePermissions(file, permSet);
        
        // Logging, counting and the status line happen only for files that were actually
        // rewritten.
        this.log(file.toString());
        m_counter++;
        pushStats();
        return true;
    }

    /**
     * Do the processing
     * @throws IOException 
     */
    private void doIt() throws IOException
    {
        try
        {
            System.out.println("# modified | current folder");  // Print screen header

            Files.walkFileTree(m_root, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
                {
                    m_currentDir = dir;
                    pushStats();
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
                {
                    // Only regular files are touched; other entries the walker reports are
                    // skipped.
                    if(attrs.isRegularFile())
                    {
                        processFile(file);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });

            // The final status line shows the root and the total count before the newline ends the
            // in-place updates.
            m_currentDir = m_root;
            pushStats();
            System.out.println();
        }
        finally
        {
            // The log is closed even when the walk stops with an IOException, so lines written so
            // far are flushed.
            if(m_log != null)
            {
                m_log.close();
            }
        }
    }
    
    /**
     * Main entry point
     * @param args the command line arguments
     * @throws java.io.IOException
     */
    public static void main(String[] args) throws IOException
    {
        // Without a root folder there is nothing to walk, so only the usage text is printed.
        if(args.length == 0)    // Ensure we have parameters
        {
            System.out.println("Usage: java mellevex.util.ShellFixer <rootDir> [<logFile>]");
            return;
        }
        // Create and go
        new ShellFixer(args).doIt();
    }
}
