/*
 * Writes text with accented letters and a euro sign into two missing folders under a temporary
 * folder and checks the file's bytes equal the text's UTF-8 encoding.
 */
package si.quasara.fiscalisation.slo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void writesTextInTheCharsetAndMakesTheFolders(@TempDir Path folder) throws Exception {
        File file = folder.resolve("racuni/2024/racun.txt").toFile();

        FileUtils.writeToFile(file, "Račun št. 1: 12,20 €", "UTF-8");

        assertArrayEquals("Račun št. 1: 12,20 €".getBytes("UTF-8"), Files.readAllBytes(file.toPath()));
    }
}
