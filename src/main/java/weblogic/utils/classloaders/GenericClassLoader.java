package weblogic.utils.classloaders;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The application's class loader, over the folders and jars of its class path.
 */
public class GenericClassLoader extends URLClassLoader {
  public GenericClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  /**
   * The class path entries as file paths, joined by the path separator.
   */
  public String getClassPath() {
    StringBuilder classPath = new StringBuilder();
    for (URL url : getURLs()) {
      if (classPath.length() > 0) {
        classPath.append(File.pathSeparatorChar);
      }
      classPath.append(new File(URI.create(url.toString())).getPath());
    }
    return classPath.toString();
  }
}
