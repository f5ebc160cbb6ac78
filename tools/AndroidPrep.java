import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin (java tools/AndroidPrep.java ...), JDK only.
 *
 * 1. Explodes every AAR that maven-dependency-plugin copied (main = compile+runtime scope,
 *    test = test-only scope).
 * 2. Unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or
 *    target/test-classes (test), so javac, kotlinc and surefire all see them.
 * 3. Patches AAR values XML that Debian's aapt (v1, Android 10) rejects.
 * 4. Runs aapt: app res + every AAR res (overlays), writes R.java for the app package and for
 *    every library package that has symbols (R.txt), and a binary resource apk for Robolectric.
 *
 * Options: --key value (see usage()).
 */
public class AndroidPrep {
  static final Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (int i = 0; i + 1 < args.length; i += 2) {
      if (!args[i].startsWith("--")) usage("bad option " + args[i]);
      opt.put(args[i].substring(2), args[i + 1]);
    }
    for (String k : List.of("aar-main", "aar-test", "classes", "test-classes", "work", "manifest",
        "res", "framework", "gen", "apk")) {
      if (!opt.containsKey(k)) usage("missing --" + k);
    }
    long t0 = System.currentTimeMillis();
    Path work = Paths.get(opt.get("work"));
    Path exploded = work.resolve("exploded");
    deleteTree(exploded);
    Path gen = Paths.get(opt.get("gen"));
    deleteTree(gen);
    Files.createDirectories(gen);

    List<Path> libResDirs = new ArrayList<>();
    LinkedHashSet<String> libPackages = new LinkedHashSet<>();
    int aars = 0, classFiles = 0;
    for (String scope : List.of("main", "test")) {
      Path src = Paths.get(opt.get("aar-" + scope));
      Path classesOut = Paths.get(opt.get(scope.equals("main") ? "classes" : "test-classes"));
      Files.createDirectories(classesOut);
      // forget the class files unpacked by the previous run (an AAR may have changed version)
      Path listing = work.resolve("unpacked-" + scope + ".txt");
      if (Files.exists(listing)) {
        for (String rel : Files.readAllLines(listing)) {
          if (!rel.isEmpty()) Files.deleteIfExists(classesOut.resolve(rel));
        }
      }
      List<String> unpacked = new ArrayList<>();
      List<Path> files = new ArrayList<>();
      if (Files.isDirectory(src)) {
        try (Stream<Path> s = Files.list(src)) {
          files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
      }
      for (Path aar : files) {
        aars++;
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = exploded.resolve(scope).resolve(name);
        unzip(aar, dir, e -> e.equals("AndroidManifest.xml") || e.equals("R.txt")
            || e.equals("classes.jar") || (e.startsWith("libs/") && e.endsWith(".jar"))
            || e.startsWith("res/") || e.startsWith("assets/"));
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
          try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
          }
        }
        for (Path jar : jars) {
          classFiles += unzip(jar, classesOut, AndroidPrep::keepClassEntry, unpacked);
        }
        if (Files.isDirectory(dir.resolve("assets"))) {
          System.err.println("[android-prep] WARNING: assets of " + name + " are not packaged");
        }
        if (!scope.equals("main")) continue;
        Path res = dir.resolve("res");
        if (Files.isDirectory(res) && hasFiles(res)) {
          patchValues(res);
          libResDirs.add(res);
        }
        Path rtxt = dir.resolve("R.txt");
        Path manifest = dir.resolve("AndroidManifest.xml");
        if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(manifest)) {
          String pkg = manifestPackage(manifest);
          if (pkg != null) libPackages.add(pkg);
        }
      }
      Files.createDirectories(work);
      Files.write(listing, unpacked);
    }
    patchAcross(libResDirs);
    String appPackage = manifestPackage(Paths.get(opt.get("manifest")));
    libPackages.remove(appPackage);
    // packages of the app's own code that import R (besides the manifest package)
    for (String pkg : opt.getOrDefault("extra-packages", "").split(":")) {
      if (!pkg.isEmpty()) libPackages.add(pkg);
    }

    Path apk = Paths.get(opt.get("apk"));
    Files.createDirectories(apk.getParent());
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f",
        "-m", "--auto-add-overlay", "-M", opt.get("manifest"), "-I", opt.get("framework"),
        "-J", gen.toString(), "-F", apk.toString(), "-S", opt.get("res")));
    for (Path r : libResDirs) {
      cmd.add("-S");
      cmd.add(r.toString());
    }
    String assets = opt.get("assets");
    if (assets != null && Files.isDirectory(Paths.get(assets))) {
      cmd.add("-A");
      cmd.add(assets);
    }
    if (!libPackages.isEmpty()) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", libPackages));
    }
    Path cmdFile = work.resolve("aapt-command.txt");
    Files.writeString(cmdFile, String.join(" ", cmd) + "\n");
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0)
          + " (Debian: apt-get install aapt; or pass -Daapt=/path/to/aapt)", e);
    }
    int rc = p.waitFor();
    if (rc != 0) {
      throw new IllegalStateException("aapt failed (exit " + rc + "); command in " + cmdFile);
    }
    System.out.printf("[android-prep] %d AARs, %d class files unpacked, %d res dirs, R for %s + %d"
            + " library packages, %s in %d ms%n", aars, classFiles, libResDirs.size() + 1,
        appPackage, libPackages.size(), apk, System.currentTimeMillis() - t0);
  }

  static void usage(String msg) {
    System.err.println("AndroidPrep: " + msg + "\n options: --aar-main DIR --aar-test DIR"
        + " --classes DIR --test-classes DIR --work DIR --manifest FILE --res DIR"
        + " [--assets DIR] [--extra-packages P1:P2] --framework APK_OR_JAR --gen DIR --apk FILE [--aapt PATH]");
    System.exit(2);
  }

  /** Skip jar signing and manifest files; keep *.kotlin_module (kotlinc needs them). */
  static boolean keepClassEntry(String e) {
    if (e.equals("META-INF/MANIFEST.MF") || e.endsWith("module-info.class")) return false;
    if (e.startsWith("META-INF/") && e.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) return false;
    return true;
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  /**
   * aapt v1 (Debian's, Android 10) rejects two constructs that AGP's aapt2 accepts in AAR values:
   * the {@code <id name=".."/>} short form, and a format on an android: attribute referenced in a
   * declare-styleable (ConstraintLayout's android:translationX etc.).
   */
  static void patchValues(Path res) throws IOException {
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) {
      xmls = s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : xmls) {
      String s = Files.readString(f, StandardCharsets.UTF_8);
      String o = s;
      s = s.replaceAll("<id(\\s+)name=", "<item type=\"id\"$1name=");
      s = s.replaceAll("(<item type=\"id\"[^>]*)>\\s*</id>", "$1/>");
      s = s.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:)", "$1$2");
      s = s.replaceAll("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
      if (!s.equals(o)) Files.writeString(f, s, StandardCharsets.UTF_8);
    }
  }

  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\">([^<]*)</macro>\\s*");
  static final Pattern ATTR_FORMAT = Pattern.compile(
      "<attr\\s+(?:format=\"([^\"]+)\"\\s+name=\"([^\":]+)\"|name=\"([^\":]+)\"\\s+format=\"([^\"]+)\")");

  /**
   * Constructs of newer libraries (Material 1.12) that aapt v1 rejects, patched over all library
   * res at once: {@code <macro>} elements are inlined where referenced, a percentage
   * {@code <dimen>} becomes a fraction item, an attr that two libraries declare with different
   * formats gets the union of them, and {@code @id/x} in layouts and other non-values XML becomes
   * {@code @+id/x} (a layout may name an id that it declares further down).
   */
  static void patchAcross(List<Path> resDirs) throws IOException {
    List<Path> xmls = new ArrayList<>();
    for (Path res : resDirs) {
      try (Stream<Path> s = Files.walk(res)) {
        s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add);
      }
    }
    Map<String, String> macros = new HashMap<>();
    Map<String, Set<String>> formats = new HashMap<>();
    for (Path f : xmls) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String s = Files.readString(f, StandardCharsets.UTF_8);
      for (Matcher m = MACRO.matcher(s); m.find(); ) macros.put(m.group(1), m.group(2).trim());
      for (Matcher m = ATTR_FORMAT.matcher(s); m.find(); ) {
        String name = m.group(2) != null ? m.group(2) : m.group(3);
        String format = m.group(1) != null ? m.group(1) : m.group(4);
        formats.computeIfAbsent(name, k -> new TreeSet<>()).addAll(List.of(format.split("\\|")));
      }
    }
    for (Path f : xmls) {
      String s = Files.readString(f, StandardCharsets.UTF_8);
      String o = s;
      if (s.contains("@macro/")) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
          String r = macros.getOrDefault(m.group(1), m.group());
          while (r.startsWith("@macro/") && macros.containsKey(r.substring(7))) r = macros.get(r.substring(7));
          m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        m.appendTail(b);
        s = b.toString();
      }
      if (f.getParent().getFileName().toString().startsWith("values")) {
        s = MACRO.matcher(s).replaceAll("");
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        Matcher m = ATTR_FORMAT.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
          String name = m.group(2) != null ? m.group(2) : m.group(3);
          m.appendReplacement(b, Matcher.quoteReplacement("<attr format=\""
              + String.join("|", formats.get(name)) + "\" name=\"" + name + "\""));
        }
        m.appendTail(b);
        s = b.toString();
      } else {
        s = s.replace("\"@id/", "\"@+id/");
      }
      if (!s.equals(o)) Files.writeString(f, s, StandardCharsets.UTF_8);
    }
  }

  interface EntryFilter {
    boolean keep(String name);
  }

  static int unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    return unzip(zip, dest, filter, null);
  }

  static int unzip(Path zip, Path dest, EntryFilter filter, List<String> written)
      throws IOException {
    int n = 0;
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.keep(e.getName())) continue;
        Path out = root.resolve(e.getName()).normalize();
        if (!out.startsWith(root)) throw new IOException("bad entry " + e.getName() + " in " + zip);
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        if (written != null) written.add(e.getName());
        n++;
      }
    }
    return n;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
        Files.delete(x);
      }
    }
  }
}
