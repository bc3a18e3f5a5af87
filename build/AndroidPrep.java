// The Android part of the Maven build (what the Android Gradle plugin would do), run at generate-sources:
// jetifies the AARs that still use android.support, unpacks every AAR (its classes into target/classes),
// rewrites AAR resources written for aapt2 so that Debian's aapt (v1) reads them, compiles the app's and the
// AARs' resources into one resource apk with R classes for the app's packages, and writes each AAR's own R class.
// Arguments: basedir targetDir aarDir genDir resourceApk
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Each AAR in aarDir is prepared once under target/aars-unpacked/<name>, and a .done marker guards
 * that work; a rebuild skips jetifying, unpacking and rewriting but still copies every AAR's jars
 * into target/classes and collects its res directory and R.txt. The collected res directories, the
 * app's own res and a generated values file go to one aapt run. That run's R.txt in
 * target/r-symbols then feeds writeLibraryR, so library R classes can only be written after aapt
 * succeeds. Packages in APP_R_PACKAGES get their R from aapt itself and are skipped there. Any
 * exception, including an aapt failure, ends main and with it the build step.
 */
public class AndroidPrep {
    /** The R packages that the app's code imports; all share the app's ids. */
    static final String[] APP_R_PACKAGES = {
        "net.cynefen.ares.account", "net.cynefen.ares.framework", "net.cynefen.ares.mail", "net.cynefen.lcaldav",
        "com.pelvora.push", "com.net.eyou.contactdata", "com.galvario.vmail.discuss"
    };

    public static void main(String[] args) throws Exception {
        // All five arguments must be given; with fewer, indexing args throws before anything is
        // created.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), aars = Paths.get(args[2]);
        Path gen = Paths.get(args[3]), apk = Paths.get(args[4]);
        Path unpacked = target.resolve("aars-unpacked"), classes = target.resolve("classes");
        Files.createDirectories(unpacked);
        Files.createDirectories(classes);
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // The list is sorted so the AARs, and so their -S order on the aapt command line, are
            // the same on every run.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<Path> resDirs = new ArrayList<>();
        // Keyed by manifest package. As a TreeMap it writes R classes in package order, and a
        // later AAR with the same package replaces the earlier one's R.txt.
        Map<String, Path> rtxtByPackage = new TreeMap<>();
        for (Path aar : aarFiles) {
            // For example, lib-1.0.aar unpacks into aars-unpacked/lib-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // .done is created only after jetify, unzip and rewriteRes have all finished, so an
            // interrupted run redoes the AAR. To force a redo, for example after changing
            // rewriteRes, delete its directory.
            if (!Files.exists(dir.resolve(".done"))) {
                // jetify replaces the AAR file in aarDir itself.
                if (needsJetifier(aar)) jetify(aar);
                unzip(aar, dir);
                if (Files.isDirectory(dir.resolve("res"))) rewriteRes(dir.resolve("res"));
                Files.createFile(dir.resolve(".done"));
            }
            // This runs on every build, even for AARs that were done before, so a cleaned
            // target/classes is refilled. Same-named classes from a later jar overwrite earlier
            // ones.
            for (Path jar : jarsIn(dir)) unzip(jar, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Only AARs with both a package attribute and an R.txt get an R class written.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) rtxtByPackage.put(pkg, dir.resolve("R.txt"));
        }
        // aapt v1 can't take android:lStar (API 31): styleables name android_lStar instead, declared here
        Path extraRes = target.resolve("generated-res");
        Files.createDirectories(extraRes.resolve("values"));
        // The file is rewritten on each run. rewriteRes renames styleable references to
        // android:lStar as android_lStar, and this attr declares that name.
        Files.writeString(extraRes.resolve("values/attrs_compat.xml"),
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n  <attr name=\"android_lStar\" format=\"float\"/>\n</resources>\n");

        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // -m makes aapt create package directories under the -J folder. The app's res is listed
        // first, then the generated values, then the AARs in sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        cmd.addAll(List.of("-S", extraRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // framework-res.apk must exist at this fixed path. --output-text-symbols writes R.txt into
        // the symbols directory, which readSymbols reads below.
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
            "--extra-packages", String.join(":", APP_R_PACKAGES), "--output-text-symbols", symbols.toString(),
            "--min-sdk-version", "21", "--target-sdk-version", "34", "-F", apk.toString()));
        // inheritIO sends aapt's messages to the build log. A non-zero exit stops the build before
        // any library R is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Library R classes take their values from this app-wide R.txt, so they match the ids in
        // the resource apk.
        Map<String, String> appSymbols = readSymbols(symbols.resolve("R.txt"));
        Set<String> appPackages = new HashSet<>(Arrays.asList(APP_R_PACKAGES));
        for (Map.Entry<String, Path> e : rtxtByPackage.entrySet()) {
            if (!appPackages.contains(e.getKey())) writeLibraryR(e.getKey(), e.getValue(), appSymbols, gen);
        }
        // arouter-compiler looks this class up by its pre-AndroidX name (Jetifier would have rewritten the string)
        Path fragment = gen.resolve("android/support/v4/app/Fragment.java");
        Files.createDirectories(fragment.getParent());
        Files.writeString(fragment, "package android.support.v4.app;\n\n/** Looked up by name by arouter-compiler. */\npublic class Fragment {\n}\n");
    }

    /**
     * Returns classes.jar first, then the jars in libs in listing order; an AAR with neither gives
     * an empty list.
     */
    static List<Path> jarsIn(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(j -> j.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Each .jar and .xml entry is read as ISO-8859-1, which maps every byte to one char, so binary
     * class files can be searched for the package strings. An AAR is jetified only when it
     * mentions android.support and never androidx, so a mixed AAR is left alone.
     */
    static boolean needsJetifier(Path aar) throws IOException {
        boolean support = false, androidx = false;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".jar") && !e.getName().endsWith(".xml")) continue;
                String s = new String(inflateAll(zin, e.getName()), StandardCharsets.ISO_8859_1);
                support |= s.contains("android/support/") || s.contains("android.support.");
                androidx |= s.contains("androidx/") || s.contains("androidx.");
            }
        }
        return support && !androidx;
    }

    /** A jar's entries are themselves compressed: read them all as one text. */
    static byte[] inflateAll(InputStream in, String name) throws IOException {
        byte[] data = in.readAllBytes();
        if (!name.endsWith(".jar")) return data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The nested entries' bytes are joined with nothing between them; the result is only
        // searched for substrings.
        try (ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(data))) {
            while (jar.getNextEntry() != null) out.write(jar.readAllBytes());
        }
        return out.toByteArray();
    }

    /**
     * The jetified copy is written beside the AAR as <name>.aar.jetified, then moved over the
     * original.
     */
    static void jetify(Path aar) throws IOException {
        Path out = aar.resolveSibling(aar.getFileName() + ".jetified");
        Processor proc = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, true, false, true, null);
        proc.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, true);
        Files.move(out, aar, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * An entry whose normalized path would leave 'to', such as ../x, is skipped. When the target
     * directory is named classes, META-INF files are dropped. The directory check comes first, so
     * META-INF directory entries are still created.
     */
    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path f = to.resolve(e.getName()).normalize();
                if (!f.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                if (e.getName().startsWith("META-INF/") && to.endsWith("classes")) continue;
                Files.createDirectories(f.getParent());
                Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Takes the first package="..." in the file's text by regex, without parsing XML. Returns null
     * when the manifest is absent or has no such attribute.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** The rewrites that let aapt v1 read resources written for aapt2. */
    static void rewriteRes(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        // Macros are gathered from all directories before any file is rewritten, so a reference
        // resolves even when the macro is defined in another file.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path d : dirs) {
            Matcher q = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
            // A qualifier directory ending in -v30 or higher is deleted, and its macros are not
            // collected. For example, values-v31 goes (31 >= 30) while values-v21 stays.
            if (q.find() && Integer.parseInt(q.group(1)) >= 30) { deleteTree(d); continue; }
            for (Path f : xmlFiles(d)) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path d : dirs) {
            // Skips the directories deleted in the first pass.
            if (!Files.exists(d)) continue;
            boolean values = d.getFileName().toString().startsWith("values");
            for (Path f : xmlFiles(d)) {
                String s = Files.readString(f), t = s;
                // A macro is inlined only where the reference ends an attribute value or is an
                // element's whole text. For example, attr="@macro/m" becomes attr="value" and
                // >@macro/m< becomes >value<. The macro definitions are then removed.
                for (Map.Entry<String, String> m : macros.entrySet()) t = t.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"").replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
                t = macro.matcher(t).replaceAll("");
                if (values) {
                    // In values directories, <id> elements become id items and format is dropped
                    // from android: attr references. A percentage dimen becomes a fraction item,
                    // for example <dimen name="w">50%</dimen>. The lStar reference is renamed to
                    // the declared android_lStar.
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                    t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    t = t.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\"/>");
                } else {
                    // In other directories, @id/ references become @+id/ so the id is created
                    // where it is used, and android:lStar attributes are removed.
                    t = t.replace("\"@id/", "\"@+id/");
                    t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                }
                // A file is written back only when its text changed.
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static void deleteTree(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse order puts each child path before its parent, for example a/b before a, so
            // every directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /** "type name" to the value text, from an R.txt ("int id title 0x7f0a0001", "int[] styleable X { ... }"). */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // Splitting into at most four parts keeps the spaces inside a styleable's { ... }
            // value. Because the key includes the Java type, an int and an int[] of the same name
            // stay separate. Lines with fewer parts are skipped.
            String[] p = line.split(" ", 4);
            if (p.length == 4) out.put(p[0] + " " + p[1] + " " + p[2], p[3]);
        }
        return out;
    }

    /** A library's R class: the symbols of its own R.txt, with the app's ids (as AGP writes them). */
    static void writeLibraryR(String pkg, Path rtxt, Map<String, String> app, Path gen) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 3) continue;
            String value = app.get(p[0] + " " + p[1] + " " + p[2]);
            // A symbol missing from the app's R.txt is left out, so the class holds only ids that
            // aapt assigned. The library's own value in p[3] is never used.
            if (value == null) continue;
            // Any type other than int[] is written as int.
            String type = p[0].equals("int[]") ? "int[]" : "int";
            // Fields are grouped by resource type into nested classes, in TreeMap order. For
            // example, "int string app_name ..." becomes R.string.app_name with the app's value.
            byType.computeIfAbsent(p[1], k -> new StringBuilder())
                .append("    public static final ").append(type).append(' ').append(p[2]).append(" = ")
                .append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        src.append("}\n");
        // For example, package a.b.c goes to gen/a/b/c/R.java, replacing any earlier file there.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.toString());
    }
}
