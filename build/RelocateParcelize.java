// Build step (prepare.sh): the served kotlin-parcelize-compiler jar refers to the compiler's classes
// under the shaded names of kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij...),
// while kotlin-maven-plugin runs the unshaded compiler; this writes a copy with those names unshaded.
import java.io.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Copies every jar entry in order into a new jar and rewrites only the .class entries, so
 * resources keep their exact bytes.
 */
public class RelocateParcelize {
  /**
   * map strips exactly this prefix, so it must keep its trailing slash.
   */
  static final String SHADED = "org/jetbrains/kotlin/";
  /**
   * Only names under one of these packages lose the prefix; other names such as the compiler's own
   * org/jetbrains/kotlin/ classes stay as they are. Example:
   * org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes com/intellij/psi/PsiElement.
   */
  static final String[] UNSHADED = {"com/intellij/", "com/google/", "com/sun/jna/", "it/unimi/", "gnu/trove/", "javaslang/", "org/picocontainer/", "org/jdom/", "org/apache/", "one/util/"};

  public static void main(String[] args) throws IOException {
    Remapper remapper = new Remapper() {
      @Override public String map(String name) {
        if (name.startsWith(SHADED)) {
          for (String p : UNSHADED) if (name.startsWith(SHADED + p)) return name.substring(SHADED.length());
        }
        return name;
      }
    };
    // args[0] is the input jar and args[1] the output; closing the output at the end of the block
    // is what finishes the written jar.
    try (JarInputStream in = new JarInputStream(new FileInputStream(args[0]));
         JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
      for (JarEntry e; (e = in.getNextJarEntry()) != null; ) {
        byte[] bytes = in.readAllBytes();
        if (e.getName().endsWith(".class")) {
          // With flag 0 the frames and stack sizes read from the input are passed through,
          // renamed, rather than recomputed, which would need the referenced classes to be
          // loadable.
          ClassWriter w = new ClassWriter(0);
          new ClassReader(bytes).accept(new ClassRemapper(w, remapper), 0);
          bytes = w.toByteArray();
        }
        // A new JarEntry carries only the name, so size and CRC are taken from the rewritten
        // bytes, not the original entry.
        out.putNextEntry(new JarEntry(e.getName()));
        out.write(bytes);
        out.closeEntry();
      }
    }
  }
}
