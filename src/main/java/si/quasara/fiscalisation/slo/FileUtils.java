/*
 * Writes a string to a file in the named charset, overwriting it, after creating missing parent
 * directories; finally closes the writer even if writing fails.
 */
package si.quasara.fiscalisation.slo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {
    public static void writeToFile(File file, String contents, String charset) throws IOException {
        file.getParentFile().mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), charset);
        try {
            out.write(contents);
        } finally {
            out.close();
        }
    }
}
