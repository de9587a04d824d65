// Build helper run by prepare-android.sh: rewrites libraries built on the old support library
// (android.support.*) to androidx with the served jetifier-processor.
// Usage: java -cp "target/jetifier/*" tools/Jetify.java OUT_DIR LIBRARY...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Pairs each library named after the output directory with a file of the same name inside that
 * directory. One jetifier Processor, made from the default configuration, then runs over all the
 * pairs and writes the rewritten copies there.
 */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        // Index 0 is the output directory, so the libraries start at 1. Two libraries with the
        // same file name map to the same output file.
        for (int i = 1; i < args.length; i++) {
            File in = new File(args[i]);
            mappings.add(new FileMapping(in, new File(args[0], in.getName())));
        }
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(mappings, true, false);
    }
}
