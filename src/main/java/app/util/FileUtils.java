/*
 * Works on files in the app's private files directory, naming them by a path relative to it.
 */
package app.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class FileUtils {

  public static boolean deleteFile(Context context, String path) {
    // Returns false when the file is missing or cannot be deleted; a directory is deleted only if
    // it is empty.
    File file = new File(context.getFilesDir() + File.separator + path);
    return file.delete();
  }

  /**
   * @param fileName read file data
   * @return first line, or empty string on error
   */
  public static String readFirstLine(Context context, String fileName) {
    try {
      FileInputStream fis = context.openFileInput(fileName);
      InputStreamReader inputStreamReader = new InputStreamReader(fis);
      BufferedReader reader = new BufferedReader(inputStreamReader);
      // An empty file yields null here, while a missing or unreadable file yields "".
      String firstLine = reader.readLine();
      fis.close();
      reader.close();
      return firstLine;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Resolves the name under getFilesDir, the same way as deleteFile and openFileInput.
   */
  public static boolean fileExists(Context context, String datafile) {
    File file = new File(context.getFilesDir() + File.separator + datafile);
    return file.exists();
  }
}
