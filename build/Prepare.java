/*
 * Build step, run by Maven (maven-antrun-plugin) before compiling: unpacks the AAR dependencies,
 * rewrites the two AARs that still use the old support library to AndroidX with Jetifier, compiles
 * src/main/res with Debian's aapt together with the AARs' resources and writes R for the app and
 * for every library package, with the app's final ids.
 *
 * Usage: java -cp <jetifier-processor class path> build/Prepare.java <target dir> <framework-res.apk>
 */

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Each step hands its output to the next through directories under the target dir: classes,
 * aar-unpacked, assets and generated-sources/r, plus the R.txt and resources.ap_ that aapt writes
 * into the target dir itself.
 */
public class Prepare {

    /** AARs built on com.android.support, rewritten to AndroidX before use. */
    private static final String[] JETIFY = {"com.afollestad", "me.zhanghai"};

    public static void main(String[] args) throws Exception {
        // Expects exactly the two arguments from the usage line; fewer makes these reads throw
        // before anything is created.
        Path target = Paths.get(args[0]);
        Path frameworkRes = Paths.get(args[1]);
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar-unpacked");
        Path assets = target.resolve("assets");
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(assets);
        Files.createDirectories(gen);

        List<Path> aars;
        // The aar directory must already exist, or Files.list throws. Sorting fixes the order of
        // the later -S arguments and of class and asset overwrites, so repeated builds give the
        // same result.
        try (Stream<Path> s = Files.list(target.resolve("aar"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }

        // aapt gives the first matching -S directory precedence, so src/main/res, listed first,
        // wins over any AAR resource of the same name. --auto-add-overlay lets the later AAR
        // directories add resources the app does not define, and -m makes -J write R.java into
        // package folders.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<Path> libraries = new ArrayList<>();
        for (Path aar : aars) {
            // For example "foo-1.0.aar" gives the folder name "foo-1.0".
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = unpacked.resolve(name);
            // An AAR whose folder already exists is not unpacked or jetified again, so the folder
            // must be deleted to pick up a changed AAR.
            if (!Files.isDirectory(dir)) {
                Path source = aar;
                for (String prefix : JETIFY) {
                    // The match is a prefix of the file name, so "me.zhanghai.x-1.0.aar" is
                    // rewritten into aar-jetified and that copy, not the original, is unpacked.
                    if (name.startsWith(prefix)) source = jetify(aar, target.resolve("aar-jetified").resolve(name + ".aar"));
                }
                unzip(source, dir);
            }
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // The jars of every AAR are unpacked into one shared classes folder, and a later
                // AAR overwrites an entry of the same path from an earlier one. The existence
                // check skips an AAR that has no classes.jar.
                if (Files.exists(jar)) unzip(jar, classes);
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                // Each library res folder becomes one more -S with lower precedence than all the
                // folders before it.
                aapt.add(dir.resolve("res").toString());
            }
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
            // Every AAR is listed, including those without res; writeLibraryR skips the ones that
            // lack R.txt or a manifest.
            libraries.add(dir);
        }
        // -I resolves android: references against the framework package, and --output-text-symbols
        // writes target/R.txt, which writeLibraryR reads below.
        aapt.addAll(List.of("-I", frameworkRes.toString(), "-A", assets.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", target.toString()));

        Process process = new ProcessBuilder(aapt).inheritIO().start();
        // A failed aapt stops the build here, before any library R is written from a missing or
        // stale R.txt.
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryR(target.resolve("R.txt"), libraries, gen);
    }

    /**
     * Runs Jetifier with its bundled default configuration over the one AAR, writing the rewritten
     * copy to out and keeping the previous timestamps. It returns out so the caller unpacks that
     * copy.
     */
    private static Path jetify(Path in, Path out) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
        return out;
    }

    /** Writes R for each library package from its R.txt, with the values the app's R.txt gives. */
    private static void writeLibraryR(Path appSymbols, List<Path> libraries, Path gen) throws IOException {
        // Each R.txt line is "valueType resType name value". For example, "int string app_name
        // 0x7f0b0001" maps the key "string app_name" to "int 0x7f0b0001". The limit of 4 keeps a
        // styleable array such as "{ 0x1, 0x2 }" whole in the last part.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) values.put(parts[1] + " " + parts[2], parts[0] + " " + parts[3]);
        }
        // Only the first package attribute in the manifest text is used.
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        // Tree maps keep packages and resource types sorted, so the generated files do not change
        // from run to run.
        Map<String, Map<String, StringBuilder>> packages = new TreeMap<>();
        for (Path library : libraries) {
            Path symbols = library.resolve("R.txt");
            if (!Files.exists(symbols) || !Files.exists(library.resolve("AndroidManifest.xml"))) continue;
            Matcher m = packagePattern.matcher(Files.readString(library.resolve("AndroidManifest.xml")));
            // A library without a package attribute is skipped. So is one whose package is the
            // app's own, because aapt -J has already written that R.
            if (!m.find() || m.group(1).equals("net.torvotix.craftcontrol")) continue;
            // Libraries that share a package are merged into one R class.
            Map<String, StringBuilder> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(symbols)) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) continue;
                String value = values.get(parts[1] + " " + parts[2]);
                // A symbol the app's R.txt does not list gets no field, so library R values are
                // always the app's final ids.
                if (value == null) continue;
                StringBuilder type = types.computeIfAbsent(parts[1], k -> new StringBuilder());
                // The app's value type is reused for the field. For example, "int 0x7f0b0001"
                // gives "public static int app_name = 0x7f0b0001;".
                String field = "public static " + value.substring(0, value.indexOf(' ')) + " " + parts[2] + " = ";
                // A name already written for this type, for instance by a second library in the
                // same package, is not written again.
                if (type.indexOf(" " + parts[2] + " = ") >= 0) continue;
                type.append("    ").append(field).append(value.substring(value.indexOf(' ') + 1)).append(";\n");
            }
        }
        for (Map.Entry<String, Map<String, StringBuilder>> p : packages.entrySet()) {
            StringBuilder source = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : p.getValue().entrySet()) {
                source.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            }
            source.append("}\n");
            // The package "a.b" becomes a/b/R.java under gen, beside the app's R from aapt.
            Path file = gen.resolve(p.getKey().replace('.', File.separatorChar)).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, source.toString(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Skips directory entries, META-INF and module-info.class. An entry whose normalized path
     * falls outside into, such as "../x", is not written.
     */
    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) continue;
                Path out = into.resolve(name).normalize();
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                // Copies the current entry from the stream and replaces any file already at that
                // path.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each parent exists before a
            // file is copied into it. The root itself relativizes to "" and maps onto to.
            for (Path p : (Iterable<Path>) s::iterator) {
                // The relative path goes through toString so that the result resolves against to.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
