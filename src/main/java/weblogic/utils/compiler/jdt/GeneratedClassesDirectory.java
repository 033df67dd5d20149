/*
 * Looks up class files already written under root, but only for names at or below the package
 * prefix. Both lookups turn the dotted name into a path under root: findType reads and parses the
 * class file, and isPackage checks for a folder. A name outside the prefix, or a missing or
 * malformed file, gives null or false, so a caller can fall back to another source.
 */
package weblogic.utils.compiler.jdt;

import com.bea.core.repackaged.jdt.core.compiler.CharOperation;
import com.bea.core.repackaged.jdt.internal.compiler.classfmt.ClassFileReader;
import com.bea.core.repackaged.jdt.internal.compiler.classfmt.ClassFormatException;
import com.bea.core.repackaged.jdt.internal.compiler.env.NameEnvironmentAnswer;

import java.io.File;
import java.io.IOException;

/**
 * The directory where the compiler places generated classes; serves those generated before in
 * packages under the prefix.
 */
public class GeneratedClassesDirectory {
  private final File root;
  private final String packagePrefix;

  public GeneratedClassesDirectory(File root, String packagePrefix) {
    this.root = root;
    this.packagePrefix = packagePrefix;
  }

  public NameEnvironmentAnswer findType(char[][] compoundTypeName) {
    File file = new File(root, path(compoundTypeName) + ".class");
    // The prefix check comes first, so names outside the prefix never touch the disk.
    if (!underPrefix(compoundTypeName) || !file.isFile()) {
      return null;
    }
    try {
      return new NameEnvironmentAnswer(ClassFileReader.read(file), null);
    } catch (IOException | ClassFormatException e) {
      return null;
    }
  }

  public boolean isPackage(char[][] parentPackageName, char[] packageName) {
    char[][] name = CharOperation.arrayConcat(parentPackageName, packageName);
    return underPrefix(name) && new File(root, path(name)).isDirectory();
  }

  private boolean underPrefix(char[][] name) {
    // Adding "." to both sides matches whole segments: with prefix "jsp", "jsp." and "jsp.hello."
    // match, but "jspx.a." does not.
    return (new String(CharOperation.concatWith(name, '.')) + ".").startsWith(packagePrefix + ".");
  }

  private static String path(char[][] name) {
    // Uses the platform separator because the result is a File path, not a resource name.
    return new String(CharOperation.concatWith(name, File.separatorChar));
  }
}
