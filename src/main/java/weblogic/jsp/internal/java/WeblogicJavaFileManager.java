package weblogic.jsp.internal.java;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;

/**
 * Forwards to the standard file manager, but the class path of a package under the package prefix
 * also holds the classes generated before in the class output directory.
 */
public class WeblogicJavaFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {
  private final String packagePrefix;

  public WeblogicJavaFileManager(StandardJavaFileManager fileManager, String packagePrefix) {
    super(fileManager);
    this.packagePrefix = packagePrefix;
  }

  @Override
  public Iterable<JavaFileObject> list(Location location, String packageName,
                                       Set<JavaFileObject.Kind> kinds, boolean recurse)
      throws IOException {
    List<JavaFileObject> files = new ArrayList<JavaFileObject>();
    for (JavaFileObject file : super.list(location, packageName, kinds, recurse)) {
      files.add(file);
    }
    if (location == StandardLocation.CLASS_PATH
        && (packageName + ".").startsWith(packagePrefix + ".")) {
      for (JavaFileObject file : super.list(StandardLocation.CLASS_OUTPUT, packageName, kinds, recurse)) {
        files.add(file);
      }
    }
    return files;
  }
}
