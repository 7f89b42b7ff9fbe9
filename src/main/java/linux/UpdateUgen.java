/*
 * Registers the ugen driver for a fixed set of USB UPS vendor/product ids by running shell
 * commands through bash. bindMultiUSBUps reads current ugen aliases via grepUgen and stops if
 * every listed id is present; otherwise it merges existing aliases from getBindDevices into one
 * add_drv command, run after remUgen. Each runCmd drains and destroys its process, so every
 * command needs a fresh createProcess.
 */
package linux;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class UpdateUgen {

  // vendor id, product id pairs; do not modify the sequence!!
  static final String[] UPSes = {
      "665", "5161",
      "6da", "3",
      "14f0", "c9",
      "6da", "201",
      "3f0", "1f",
      "6da", "4",
      "6da", "5"
  };

  public UpdateUgen() {}

  public static Process createProcess() {
    Runtime rt = Runtime.getRuntime();
    Process proc = null;
    try {
      proc = rt.exec("bash");
    } catch (IOException ex) {
    }
    // Null when bash cannot be started.
    return proc;
  }

  public static String runCmd(Process process, String[] commands) throws IOException {
    BufferedReader buffIn = new BufferedReader(new InputStreamReader(process.getInputStream()));
    BufferedReader buffError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
    PrintWriter programWriter = new PrintWriter(process.getOutputStream());
    for (int i = 0; i < commands.length; i++) {
      programWriter.println(commands[i]);
      programWriter.flush();
    }
    // Closing stdin lets bash exit after the commands; the half-second sleep gives output time to
    // appear.
    programWriter.close();
    try {
      Thread.sleep(500);
    }
    catch (InterruptedException ex) {
    }
    String line = "";
    StringBuffer buf = new StringBuffer();
    // Reading stops at end of stream or the first empty line; stderr is read after stdout and
    // appended to the same text.
    while ( (line = buffIn.readLine()) != null) {
      if (line.equals("")) {
        break;
      }
      buf.append(line + "\n");
    }
    while ( (line = buffError.readLine()) != null) {
      if (line.equals("")) {
        break;
      }
      buf.append(line + "\n");
    }
    if (buffIn != null) {
      buffIn.close();
    }
    if (buffError != null) {
      buffError.close();
    }
    if (process != null) {
      process.destroy();
    }
    return buf.toString();
  }

  /**
   *
   * @param proc Process
   * @return boolean
   * remove the driver of ugen
   */
  public static boolean remUgen(Process proc) {
    String[] rem_str = {
        "rem_drv ugen"
    };
    try {
      runCmd(proc, rem_str);
    }
    catch (IOException ex1) {
    }
    return true;
  }

  public static void bindMultiUSBUps() {
    String add_str =
        "add_drv -f -m '* 0666 root sys' -i '";
    String[] cmd = {
        ""};
    String grepInfo = grepUgen();

    boolean hadBind = true;
    cmd[0] = add_str;
    String usbAlias = "";
    // Builds add_drv -f -m '* 0666 root sys' -i '"usb665,5161" "usb6da,3" ... "usb6da,5"' and
    // clears hadBind if any alias is missing from the grep output.
    for (int i = 0; i < UPSes.length; i += 2) {
      usbAlias = "\"usb" + UPSes[i] + "," + UPSes[i + 1] + "\"";
      if (grepInfo.indexOf(usbAlias) == -1) {
        hadBind = false;
      }
      cmd[0] += usbAlias;
      if (i != (UPSes.length - 2)) {
        cmd[0] += " ";
      }
    }

    if (hadBind) { // all UPS entries are already bound
      return;
    }

    if(grepInfo!=null && !"".equals(grepInfo)){
      ArrayList list = getBindDevices(grepInfo);
      for(int i=0; i<list.size(); i++){
        // Existing aliases already in the command are skipped so none appears twice.
        if(cmd[0].indexOf(list.get(i).toString())==-1){
          cmd[0] += " " + list.get(i);
        }
      }
    }

    cmd[0] += "' ugen";

    try {
      remUgen(createProcess());
      runCmd(createProcess(), cmd);
    }
    catch (IOException ex) {
    }
  }

  public static String grepUgen() {
    String grep_str = "grep ugen /etc/driver_aliases";
    String[] cmd = {
        grep_str};
    String ugenLoadInfo = null;

    try {
      ugenLoadInfo = runCmd(createProcess(), cmd);
    }
    catch (IOException ex) {
      ugenLoadInfo = "";
    }
    return ugenLoadInfo;
  }

  public static ArrayList getBindDevices(String ugenLoadInfo) {
    ArrayList list = new ArrayList();
    int i = 0;
    String sub_ugenInfo = null;
    while(i<ugenLoadInfo.length()){
      // Takes each span from a double quote to the next newline, so the line ugen "usb6da,3"
      // yields "usb6da,3" with its quotes; each line must contain a quote and end with a newline,
      // as runCmd's output does.
      int stIndex = ugenLoadInfo.indexOf("\"",i);
      int stLIndex = ugenLoadInfo.indexOf("\n",stIndex);
      sub_ugenInfo = ugenLoadInfo.substring(stIndex, stLIndex);
      if(sub_ugenInfo!=null && !"".equals(sub_ugenInfo))
        list.add(sub_ugenInfo);
      i=stLIndex + 1;
    }
    return list;
  }

  public static void main(String[] args) {
     bindMultiUSBUps();
  }
}
