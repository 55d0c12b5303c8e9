/*
 * Unpacks Android AAR archives for a plain Java build. The first argument is an output root; each
 * following pair names a file holding a path-separator-joined AAR list and a classes directory.
 * Jar contents from each AAR go into that classes directory, while resources and the manifest go
 * under the output root in a folder named after the AAR. A stamp file in the classes directory
 * holds the last unpacked list, so an unchanged list is skipped.
 */
import java.io.*;
import java.nio.file.*;
import java.util.Collections;
import java.util.zip.*;

/** Usage: AarUnpack explodedDir (aarListFile classesDir)... ; list = dependency:build-classpath output. */
public class AarUnpack {
  public static void main(String[] args) throws IOException {
    Path exploded = Paths.get(args[0]);
    // A trailing argument without a partner is ignored.
    for (int i = 1; i + 1 < args.length; i += 2) {
      Path listFile = Paths.get(args[i]), classes = Paths.get(args[i + 1]);
      Files.createDirectories(classes);
      String list = Files.exists(listFile) ? Files.readString(listFile).trim() : "";
      Path stamp = classes.resolve(".aar-unpacked"); // skip when this AAR list was already unpacked
      if (list.isEmpty() || (Files.exists(stamp) && Files.readString(stamp).equals(list))) continue;
      for (String aar : list.split(File.pathSeparator)) {
        // The folder name is the file name minus .aar, e.g. foo-1.0.aar gives foo-1.0.
        String name = Paths.get(aar).getFileName().toString().replaceFirst("\\.aar$", "");
        try (ZipFile zip = new ZipFile(aar)) {
          for (ZipEntry e : Collections.list(zip.entries())) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                for (ZipEntry c; (c = jar.getNextEntry()) != null; )
                  if (!c.isDirectory() && !c.getName().startsWith("META-INF/"))
                    copy(jar, classes.resolve(c.getName()));
              }
            } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
              try (InputStream in = zip.getInputStream(e)) {
                copy(in, exploded.resolve(name).resolve(n));
              }
            }
          }
        }
      }
      // The stamp is written last, so an exception leaves the old stamp and the next run unpacks
      // again.
      Files.writeString(stamp, list);
    }
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
