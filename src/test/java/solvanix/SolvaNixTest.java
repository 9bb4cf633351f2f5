/*
 * Runs solvanix.SolvaNix as a separate JVM in a temporary folder seeded with scripts, a text file
 * and a .git folder, then checks deploy.js and the printed output. It expects plain .js files in
 * any subfolder to be merged, while UrlParser.js, loadAll.js, non-script files and .git content
 * are left out.
 */
package solvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SolvaNixTest {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    /**
     * Creates parent folders first so nested paths such as lib/b.js can be written.
     */
    private void write(String path, String text) throws IOException {
        File file = new File(site.getRoot(), path);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void mergesTheSitesJsFilesIntoDeployJs() throws Exception {
        write("a.js", "var a = 1;\n");
        write("lib/b.js", "var b = 2;\n");
        write("UrlParser.js", "parseUrl();\n");
        write("loadAll.js", "loadAll();\n");
        write("notes.txt", "notes\n");
        write(".git/hook.js", "hook();\n");

        // Reuses the current JVM and classpath, runs in the site root, and merges stderr so
        // failures appear in the assertion message.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "solvanix.SolvaNix")
                .directory(site.getRoot()).redirectErrorStream(true).start();
        // Draining output before waitFor keeps the child from blocking on a full pipe.
        String printed = new String(process.getInputStream().readAllBytes());
        assertEquals(printed, 0, process.waitFor());

        FileInputStream in = new FileInputStream(new File(site.getRoot(), "deploy.js"));
        String deploy = new String(in.readAllBytes());
        in.close();
        assertTrue(deploy.startsWith("var afterConnectFunctions = [];\n"));
        // Equal first and last index means at most one occurrence.
        assertEquals(deploy.indexOf("function beforeConnect()"), deploy.lastIndexOf("function beforeConnect()"));
        assertTrue(deploy.contains("var a = 1;\n") && deploy.contains("var b = 2;\n"));
        for (String skipped : new String[] {"parseUrl", "loadAll()", "notes", "hook"}) {
            assertFalse(skipped, deploy.contains(skipped));
        }
        assertTrue(deploy.endsWith("\nbeforeConnect();\nafterConnect();"));

        // Splitting on any line break and sorting removes platform and traversal-order
        // differences.
        String[] merged = printed.trim().split("\\R");
        Arrays.sort(merged);
        assertEquals(2, merged.length);
        assertTrue(merged[0].endsWith(File.separator + "a.js"));
        assertTrue(merged[1].endsWith(File.separator + "lib" + File.separator + "b.js"));
    }
}
