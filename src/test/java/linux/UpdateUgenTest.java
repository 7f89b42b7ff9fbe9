/*
 * Tests UpdateUgen against the real /etc/driver_aliases: each test writes a known alias file, runs
 * the program and reads the file back. One test checks that every listed UPS gets a ugen binding
 * while other lines survive. The other checks that a file which already binds every pair is left
 * unchanged.
 */
package linux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;

/** Runs the program's own bash with stubs/ first on PATH (see pom.xml), as root. */
public class UpdateUgenTest {

  private static final String ALIASES = "/etc/driver_aliases";

  @Rule
  public SavedFile saved = new SavedFile(ALIASES);

  @Test
  public void bindsEveryUpsAndKeepsTheOtherAliases() throws IOException {
    SavedFile.write(ALIASES, "usb_ac \"usbif1234,class1.1\"\n"
        + "ugen \"usb1234,5\"\n"
        + "ugen \"usb6da,3\"\n");
    UpdateUgen.main(new String[0]);
    String[] lines = SavedFile.read(ALIASES).split("\n");
    boolean otherKept = false;
    ArrayList<String> bound = new ArrayList<String>();
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].equals("usb_ac \"usbif1234,class1.1\"")) {
        otherKept = true;
      } else if (lines[i].startsWith("ugen ")) {
        // Drops the five-character "ugen " prefix, keeping only the quoted device id.
        bound.add(lines[i].substring(5));
      }
    }
    assertTrue(otherKept);
    ArrayList<String> expected = new ArrayList<String>();
    // UPSes holds flat pairs of two strings per UPS, combined here into the quoted usbX,Y form the
    // file uses.
    for (int i = 0; i < UpdateUgen.UPSes.length; i += 2) {
      expected.add("\"usb" + UpdateUgen.UPSes[i] + "," + UpdateUgen.UPSes[i + 1] + "\"");
    }
    expected.add("\"usb1234,5\"");
    // Sorting ignores order, but the lists must still match entry for entry, so a pair written
    // twice fails.
    Collections.sort(expected);
    Collections.sort(bound);
    assertEquals(expected, bound);
  }

  @Test
  public void changesNothingWhenEveryUpsIsBound() throws IOException {
    String aliases = "ugen \"usb6da,5\"\n"
        + "ugen \"usb3f0,1f\"\n"
        + "ugen \"usb1234,5\"\n"
        + "ugen \"usb665,5161\"\n"
        + "ugen \"usb6da,201\"\n"
        + "ugen \"usb14f0,c9\"\n"
        + "ugen \"usb6da,4\"\n"
        + "ugen \"usb6da,3\"\n";
    SavedFile.write(ALIASES, aliases);
    UpdateUgen.main(new String[0]);
    // Exact equality also fails if the file is merely reordered or reformatted.
    assertEquals(aliases, SavedFile.read(ALIASES));
  }
}
