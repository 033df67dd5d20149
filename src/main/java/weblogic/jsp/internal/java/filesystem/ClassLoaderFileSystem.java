/*
 * Answers JDT's type and package lookups from the class files that a class loader can see as
 * resources. A type name such as {java, lang, String} becomes the resource
 * "java/lang/String.class", which is read and parsed into an answer. A missing, unreadable or
 * malformed file yields null, so the type counts as not found. Packages are found as resource
 * folders, or through the factory's run-time image check for JDK packages that a class loader does
 * not list.
 */
package weblogic.jsp.internal.java.filesystem;

import com.bea.core.repackaged.jdt.core.compiler.CharOperation;
import com.bea.core.repackaged.jdt.internal.compiler.classfmt.ClassFileReader;
import com.bea.core.repackaged.jdt.internal.compiler.classfmt.ClassFormatException;
import com.bea.core.repackaged.jdt.internal.compiler.env.INameEnvironment;
import com.bea.core.repackaged.jdt.internal.compiler.env.NameEnvironmentAnswer;

import java.io.IOException;
import java.io.InputStream;

/**
 * A name environment over the class files that a class loader finds, the JDK's own included.
 */
public class ClassLoaderFileSystem implements INameEnvironment {
  private final ClassLoader classLoader;
  private final FileSystemFactory factory;

  public ClassLoaderFileSystem(ClassLoader classLoader, FileSystemFactory factory) {
    this.classLoader = classLoader;
    this.factory = factory;
  }

  @Override
  public NameEnvironmentAnswer findType(char[][] compoundTypeName) {
    String name = new String(CharOperation.concatWith(compoundTypeName, '/')) + ".class";
    try (InputStream in = classLoader.getResourceAsStream(name)) {
      // The stream is closed by try-with-resources whether or not parsing succeeds.
      return in == null ? null : new NameEnvironmentAnswer(ClassFileReader.read(in, name), null);
    } catch (IOException | ClassFormatException e) {
      return null;
    }
  }

  @Override
  public NameEnvironmentAnswer findType(char[] typeName, char[][] packageName) {
    // Example: package {java, lang} and type String become {java, lang, String}.
    return findType(CharOperation.arrayConcat(packageName, typeName));
  }

  /**
   * A package is a folder that the class loader finds, or one in the JDK's run-time image.
   */
  @Override
  public boolean isPackage(char[][] parentPackageName, char[] packageName) {
    String path = new String(CharOperation.concatWith(parentPackageName, packageName, '/'));
    // Example: parent {java} and package util give "java/util"; the trailing slash asks for the
    // folder rather than a file of that name.
    return classLoader.getResource(path + "/") != null || factory.isRuntimePackage(path);
  }

  @Override
  public void cleanup() {
  }
}
