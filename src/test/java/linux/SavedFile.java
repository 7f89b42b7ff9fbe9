package linux;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.rules.ExternalResource;

/** A system file saved before each test and put back after it, or removed where there was none. */
class SavedFile extends ExternalResource {

  // ISO-8859-1 maps every byte to one char and back, so a file is put back byte for byte
  private static final String BYTES = "ISO-8859-1";

  private final String path;

  /**
   * Null means the file did not exist before the test, so after() deletes it.
   */
  private String content;

  SavedFile(String path) {
    this.path = path;
  }

  @Override
  protected void before() throws IOException {
    content = new File(path).exists() ? read(path) : null;
  }

  @Override
  protected void after() {
    try {
      if (content == null) {
        new File(path).delete();
      } else {
        write(path, content);
      }
    } catch (IOException ex) {
      // ExternalResource.after() declares no checked exceptions, so a failed restore is rethrown
      // unchecked.
      throw new RuntimeException(ex);
    }
  }

  static String read(String path) throws IOException {
    FileInputStream in = new FileInputStream(path);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
    in.close();
    return out.toString(BYTES);
  }

  static void write(String path, String text) throws IOException {
    // FileOutputStream creates or truncates the file, so the text replaces the whole content.
    FileOutputStream out = new FileOutputStream(path);
    out.write(text.getBytes(BYTES));
    out.close();
  }
}
