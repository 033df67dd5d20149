package weblogic.jsp.internal.java.filesystem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Gives the JDK's run-time image, whose packages a class loader does not list.
 */
public class FileSystemFactory {
  private static final FileSystemFactory INSTANCE = new FileSystemFactory();
  private FileSystem runtimeImage;

  private FileSystemFactory() {
    try {
      runtimeImage = FileSystems.getFileSystem(URI.create("jrt:/"));
    } catch (RuntimeException e) {
      // Before Java 9 there is none, and class loaders list rt.jar's folders.
    }
  }

  public static FileSystemFactory getInstance() {
    return INSTANCE;
  }

  /**
   * @param path a package as a path, such as "java/lang"
   */
  public boolean isRuntimePackage(String path) {
    if (runtimeImage == null) {
      return false;
    }
    try (Stream<Path> modules = Files.list(runtimeImage.getPath("/modules"))) {
      return modules.anyMatch(module -> Files.isDirectory(module.resolve(path)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
