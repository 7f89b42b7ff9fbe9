/*
 * Rewrites /etc/fstab so any line mentioning /proc/bus/usb gets "defaults" as its options field,
 * and appends a usbfs mount line when no such line exists. writeFstabFile reads every line into a
 * list and edits it, then passes the list to writeFile, which overwrites the file; either step
 * returns false on an exception.
 */
package linux;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Config {

  /**
   * Single shared instance reached through instance(); the private constructor prevents others.
   */
  private static Config config = new Config();

  private final String filePath = "/etc/fstab";

  private Config() {}

  public static Config instance() {
    return config;
  }

  boolean writeFstabFile() {
    ArrayList list = new ArrayList();

      String str = null;

       // Becomes 1 once any line mentions /proc/bus/usb; while still 0 after the loop, the default
       // usbfs entry is appended.
       int signal =0;
      try {
          FileReader fr = new FileReader(new File(filePath));
          BufferedReader br = new BufferedReader(fr);
          str = br.readLine();
          while (str != null) {
            if(str.indexOf("/proc/bus/usb", 0) != -1)
            {
              // replace the options field (fourth token) with "defaults"
               StringTokenizer upsStrTok = new StringTokenizer(str);
               // Tokens are rejoined with a space on each side, so "usbfs /proc/bus/usb usbfs
               // noauto 0 0" becomes " usbfs  /proc/bus/usb  usbfs  defaults  0  0 "; original
               // spacing is lost.
               StringBuffer sb = new StringBuffer();
               int tokenIndex=0;
                  while(upsStrTok.hasMoreTokens())
                  {
                   String curStrToken = upsStrTok.nextToken();
                   if(tokenIndex==3)
                     sb.append(" "+"defaults"+" ");
                   else
                     sb.append(" "+curStrToken+" ");
                   tokenIndex++;
                 }
               str = sb.toString();
               signal = 1;
            }
              list.add(str);
              str = br.readLine();
            }
        if (signal==0)
         list.add("usbfs    "+"/proc/bus/usb    "+"usbfs    defaults  0  0");
        br.close();
        fr.close();
      } catch (Exception e) {
        return false;
      }
    return writeFile(list);
  }

  private boolean writeFile(ArrayList<String> list) {
    File file = new File(filePath);
    FileOutputStream fos = null;
    PrintWriter pw = null;
    try {
      // Opening the stream truncates the file, which is why the caller reads it fully into the
      // list first.
      fos = new FileOutputStream(file);
      pw = new PrintWriter(fos);
      for (int i = 0; i < list.size(); i++) {
        pw.println(list.get(i));
      }
      if (pw != null) {
        pw.close();
      }
      if (fos != null) {
        fos.close();
      }
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  public static void main(String[] args){
    Config.instance().writeFstabFile();
  }
}
