/*
 * Generates one deploy.js: a fixed JavaScript prelude of hook arrays and runner functions, then
 * every line of each .js file found under the working directory, then calls to both runners. The
 * shared static writer must be opened before traverse runs and closed only after the closing calls
 * are written.
 */
package solvanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SolvaNix {
    /**
     * Shared output stream that traverse appends to; it is null until main opens it.
     */
    static BufferedWriter writer;
    
    public static void main(String[] args) throws IOException {
        writer = new BufferedWriter(new FileWriter(new File("deploy.js")));
        // In the emitted script, afterConnect retries every 100 ms until messages reaches 3, then
        // runs each registered hook.
        writer.append("var afterConnectFunctions = [];\n" +
                      "var beforeConnectFunctions = [];\n" +
                      "\n" +
                      "function afterConnect(){\n" +
                      "	if (messages < 3) {\n" +
                      "	    setTimeout(function () {afterConnect();}, 100);\n" +
                      "	    return;\n" +
                      "	}\n" +
                      "\n" +
                      "	for(var i = 0; i< afterConnectFunctions.length;i++){\n" +
                      "		afterConnectFunctions[i]();\n" +
                      "	}\n" +
                      "}\n" +
                      "function beforeConnect(){\n" +
                      "	for(var i = 0; i< beforeConnectFunctions.length;i++){\n" +
                      "		beforeConnectFunctions[i]();\n" +
                      "	}\n" +
                      "}");
        File workingDirectory = new File(System.getProperty("user.dir"));
        traverse(workingDirectory);
        // Written after all merged files, so any hooks they push onto the arrays are registered
        // before the runners fire.
        writer.append("beforeConnect();\n" +
                      "afterConnect();");
        writer.close();
    }

    public static void traverse(File file) throws FileNotFoundException, IOException {
        if (file.isFile()) {
            // Only .js files are merged; the URL parser, the loader and the output file itself are left out
            if (!file.toString().endsWith(".js") || file.toString().endsWith("UrlParser.js")
                || file.toString().endsWith("deploy.js") || file.toString().endsWith("loadAll.js")) {
                return;
            }

            System.out.println(file.toString());
            BufferedReader reader = new BufferedReader(new FileReader(file));

            // Copies line by line, so each original line ending becomes the platform line
            // separator.
            while (reader.ready()) {
                writer.append(reader.readLine());
                writer.newLine();
            }
            reader.close();
        }
        else if (file.isDirectory() && !file.toString().endsWith(".git")) {
            for (File f : file.listFiles()) {
                traverse(f);
            }
        }
    }
}
