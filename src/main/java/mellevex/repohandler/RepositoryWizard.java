/*
 * Builds, mounts and unmounts disk image files below the TMP environment directory; main picks the
 * action from a create, mount or umount verb. All paths are given relative to TMP and resolved by
 * checkTmpFile, which adds .img to image names. createDiskImage fills a file with zeros using dd
 * and formats it with mke2fs. Mounting and unmounting run the testrepository.asr script through
 * the ASROOT command. Each external command gets an environment array holding just HOME and USER.
 */
package mellevex.repohandler;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class RepositoryWizard
{

  /**
   * Returns true only for an existing directory with no entries. A plain file gives false, which
   * mountDiskImage treats as a non-empty folder.
   */
  private static boolean isEmptyDir(File f) throws IOException
  {
    if (f.isDirectory())
    {
      try (DirectoryStream<Path> directory = Files.newDirectoryStream(f.toPath()))
      {
        return !directory.iterator().hasNext();
      }
    }
    return false;
  }

  /**
   * Resolves a path under TMP and adds .img for images unless it is already there, so "a/b"
   * becomes TMP/a/b.img. A null or blank path throws.
   */
  private static File checkTmpFile(String imgRelPath, boolean isImage)
  {
    if ((imgRelPath!=null) && !imgRelPath.isBlank())
    {
      if (isImage && !imgRelPath.endsWith(".img"))
      {
        imgRelPath = imgRelPath + ".img";
      }
      File f = new File(IMEnv.getEnv("TMP"), imgRelPath);
      return f;
    }
    else
    {
      throw new RuntimeException("called with " + (imgRelPath==null ? "null" : "empty") + " imgRelPath");
    }
  }
  
  public static String createDiskImage (String imgRelPath, int size, String sizeUnit)
  {
    File imgFile = checkTmpFile(imgRelPath, true);
    if (imgFile.exists())
    {
      throw new RuntimeException("createDiskImage called with " + imgRelPath + " imgRelPath, which already exists");
    }
    imgFile.getParentFile().mkdirs();
    
    String imgAbsPath = imgFile.getAbsolutePath();
    
    if (size < 1)
    {
      throw new RuntimeException("createDiskImage called with non-positive size (" + size +")");
    }
    
    // A blank unit falls back to 1M, so a size of 100 makes an image of 100 blocks of 1M.
    if ((sizeUnit == null) || (sizeUnit.isBlank()))
    {
      sizeUnit = "1M";
    }
    
    // dd copies count blocks of bs bytes from /dev/zero. For example, size 5 with unit 1M gives a
    // 5M file.
    String[] cmd = new String[] {"dd", "if=/dev/zero", "of=" + imgAbsPath, "count=" + size, "bs=" + sizeUnit };
    Helper.DEBUG(Helper.toString(cmd));
    String[] env = new String[]{ "HOME=" + IMEnvBase.getEnv("HOME"), "USER=" + IMEnvBase.getEnv("USER") };
    RunCommandResult rcr = Helper.runCommandEx(cmd, env);
    if (rcr.getExitCode()!=0)
    {
      Helper.ERRORLOG("Creating disk image failed. cmd: " + Helper.toString(cmd) + ", result: " + rcr);
      return null;
    }
    
    // -F makes mke2fs proceed even though the target is a regular file rather than a block device.
    cmd = new String[]{ "/sbin/mke2fs", "-F", imgAbsPath };
    rcr = Helper.runCommandEx(cmd, env);
    if (rcr.getExitCode()!=0)
    {
      Helper.ERRORLOG("Creating filesystem in disk image failed. cmd: " + Helper.toString(cmd) + ", result: " + rcr);
      return null;
    }
    // Returns the absolute image path on success; if either command fails, it returns null
    // instead.
    return imgAbsPath;
  }
  
  /**
   * The image must exist, and the mount folder must be empty; the folder is created if missing. A
   * broken precondition throws, while a failing mount command returns false.
   */
  public static boolean mountDiskImage (String imgRelPath, String folderRelPath) throws IOException
  {
    File imgFile = checkTmpFile(imgRelPath, true);
    if (!imgFile.exists())
    {
      throw new RuntimeException("mountDiskImage called with " + imgRelPath + " imgRelPath, which does not exists");
    }
    File fldrFile = checkTmpFile(folderRelPath, false);
    if (!fldrFile.exists() && !fldrFile.mkdirs())
    {
      throw new RuntimeException("mountDiskImage called with " + folderRelPath + " folderRelPath, which does not exists and couldn't be created");
    }
    if (!isEmptyDir(fldrFile))
    {
      throw new RuntimeException("mountDiskImage called with " + folderRelPath + " folderRelPath, which is not an empty folder");      
    }

    String[] cmd = new String[]{ IMEnv.getEnv("ASROOT"), "testrepository.asr", "mount", imgFile.getAbsolutePath(), fldrFile.getAbsolutePath() };
    
    String[] env = new String[]{ "HOME=" + IMEnvBase.getEnv("HOME"), "USER=" + IMEnvBase.getEnv("USER") };
    RunCommandResult rcr = Helper.runCommandEx(cmd, env);
    if (rcr.getExitCode()!=0)
    {
      Helper.ERRORLOG("Mounting disk image failed. cmd: " + Helper.toString(cmd) + ", result: " + rcr);
      return false;
    }
    return true;
  }
  
  /**
   * The mount is identified by the image path, not by the folder. Returns false when the command
   * exits non-zero.
   */
  public static boolean umountDiskImage (String imgRelPath)
  {
    File imgFile = checkTmpFile(imgRelPath, true);
    if (!imgFile.exists())
    {
      throw new RuntimeException("unmountDiskImage called with " + imgRelPath + " imgRelPath, which does not exists");
    }
    
    String[] cmd = new String[]{ IMEnv.getEnv("ASROOT"), "testrepository.asr", "umount", imgFile.getAbsolutePath() };
    String[] env = new String[]{ "HOME=" + IMEnvBase.getEnv("HOME"), "USER=" + IMEnvBase.getEnv("USER") };
    RunCommandResult rcr = Helper.runCommandEx(cmd, env);
    if (rcr.getExitCode()!=0)
    {
      Helper.ERRORLOG("Unmounting disk image failed. cmd: " + Helper.toString(cmd) + ", result: " + rcr);
      return false;
    }
    return true;
  }
  
  /**
   * Prints the result of the chosen action. An unknown verb does nothing, and missing arguments
   * throw ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] args) throws IOException
  {
    if ("create".equals(args[0]))
    {
      System.out.println(createDiskImage(args[1], Integer.parseInt(args[2]), (args.length>3) ? args[3]:null));
      return;
    }
    
    if ("mount".equals(args[0]))
    {
      System.out.println(mountDiskImage(args[1], args[2]));
      return;
    }
    
    if ("umount".equals(args[0]))
    {
      System.out.println(umountDiskImage(args[1]));
      return;
    }
  }

}
