/*
 * Tests Config against the machine's real /etc/fstab: each test writes a known fstab, runs the
 * program, then reads the file back and checks it line by line. The SavedFile rule puts the
 * original file back after each test, so the tests may overwrite it freely.
 */
package linux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;

public class ConfigTest {

  private static final String FSTAB = "/etc/fstab";

  /**
   * Saved before each test and restored after it, or deleted if no fstab existed beforehand.
   */
  @Rule
  public SavedFile saved = new SavedFile(FSTAB);

  /**
   * Runs of whitespace count as one separator, so a rewritten line matches however it was spaced.
   */
  private static String[] fields(String line) {
    return line.trim().split("\\s+");
  }

  @Test
  public void replacesTheOptionsOfTheUsbLine() throws IOException {
    SavedFile.write(FSTAB, "proc /proc proc defaults 0 0\n"
        + "none /proc/bus/usb usbfs noauto,devgid=85 0 0\n"
        + "/dev/sda1 / ext4 errors=remount-ro 0 1\n");
    Config.main(new String[0]);
    String[] lines = SavedFile.read(FSTAB).split("\n");
    assertEquals(3, lines.length);
    assertEquals("proc /proc proc defaults 0 0", lines[0]);
    // Only the options field changes, from noauto,devgid=85 to defaults, while the lines around it
    // stay exactly as written.
    assertArrayEquals(new String[] {"none", "/proc/bus/usb", "usbfs", "defaults", "0", "0"}, fields(lines[1]));
    assertEquals("/dev/sda1 / ext4 errors=remount-ro 0 1", lines[2]);
  }

  @Test
  public void appendsAUsbfsLineWhenNoneNamesProcBusUsb() throws IOException {
    SavedFile.write(FSTAB, "# static file system information\n"
        + "proc /proc proc defaults 0 0\n");
    Config.main(new String[0]);
    String[] lines = SavedFile.read(FSTAB).split("\n");
    assertEquals(3, lines.length);
    assertEquals("# static file system information", lines[0]);
    assertEquals("proc /proc proc defaults 0 0", lines[1]);
    assertArrayEquals(new String[] {"usbfs", "/proc/bus/usb", "usbfs", "defaults", "0", "0"}, fields(lines[2]));
  }

  @Test
  public void writesNothingWithoutAnFstab() {
    new File(FSTAB).delete();
    // With no fstab present, the call reports failure and must not create the file.
    assertFalse(Config.instance().writeFstabFile());
    assertFalse(new File(FSTAB).exists());
  }
}
