/*
 * Computes the CRC-32 of a file's bytes. It returns 0 for an empty path, a missing, non-regular or
 * unreadable file, or any read error.
 */
package com.mirorix.vipre.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class FileCrc {

  public static long computeCrc32(String filePath) {
    CRC32 crc = new CRC32();
    if (!TextUtils.isEmpty(filePath)) {
      File file = new File(filePath);
      if (file.exists() && file.isFile() && file.canRead()) {
        InputStream fis;
        try {
          fis = new FileInputStream(file);
          int bytesRead;
          byte buffer[] = new byte[256];
          try {
            while ((bytesRead = fis.read(buffer)) != -1)
              crc.update(buffer, 0, bytesRead);
          } catch (IOException e) {
            // reset sets the value back to 0, so a checksum of part of the file is never returned;
            // an empty file also yields 0.
            crc.reset();
          }
          fis.close();
        } catch (FileNotFoundException e) {
          crc.reset();
        } catch (IOException e) {
          crc.reset();
        }
      }
    }
    return crc.getValue();
  }

}
