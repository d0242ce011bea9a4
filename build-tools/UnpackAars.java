/*
 * Command-line build step that collects compiled classes from Android library archives. main lists
 * the .aar files directly inside the folder given as the first argument and opens each one. Inside
 * each archive it picks classes.jar and every jar under libs/, and hands that jar's stream to
 * copyClasses. copyClasses reads the jar's entries in order and writes each file under the folder
 * given as the second argument, skipping directories and META-INF.
 */
import java.io.InputStream;
import java.nio.file.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Copies the classes of every AAR in a folder (its classes.jar and libs/*.jar) into a class folder. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]), out = Paths.get(args[1]);
        // A missing input folder is not an error: the tool copies nothing and exits normally.
        if (!Files.isDirectory(aars)) return;
        try (DirectoryStream<Path> list = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path aar : list) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry jar : java.util.Collections.list(zip.entries())) {
                        String name = jar.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            copyClasses(zip.getInputStream(jar), out);
                        }
                    }
                }
            }
        }
    }

    /**
     * The stream is a nested jar read straight from the open archive, so it must be used before
     * the next entry of zip is opened.
     */
    private static void copyClasses(InputStream jar, Path out) throws Exception {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path target = out.resolve(e.getName());
                // Entry names carry package folders, such as a/b/C.class, so their parents are
                // created first.
                Files.createDirectories(target.getParent());
                // REPLACE_EXISTING lets a class with the same name in a later jar overwrite an
                // earlier one, so whichever jar is read last wins.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
