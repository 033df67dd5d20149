/*
 * Command-line driver and test helper for compiling one generated page. main picks a context from
 * the first argument and builds source/target options plus a class loader with at most one extra
 * entry. It initialises the context with the page's prefix, compiles through generate, then cleans
 * up. Errors print as "page:line: message", and written files are found by comparing modification
 * times in the page's folder with a snapshot taken before the compile.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import weblogic.jsp.internal.CPL;
import weblogic.jsp.internal.java.JavaCompilationContext;
import weblogic.jsp.internal.java.JavaLocator;
import weblogic.jsp.internal.java.JavaSourceFile;
import weblogic.jsp.wlw.filesystem.IFile;
import weblogic.utils.classloaders.GenericClassLoader;

/**
 * Plays a JSP compiler that has generated a page's Java source, and compiles it:
 * CompilePage jdt|javac|null OUTPUT_ROOT PAGE [VERSION [CLASS_PATH_ENTRY]], where PAGE lies under
 * OUTPUT_ROOT, e.g. jsp/hello/HelloPage.java, its first folder being the package prefix.
 */
public class CompilePage {
  public static void main(String[] args) throws IOException {
    // Any first argument other than jdt or javac selects the null context, which compiles nothing.
    JavaCompilationContext context =
        args[0].equals("jdt") ? new JavaCompilationContext.JDTJavaCompilationContext()
        : args[0].equals("javac") ? new JavaCompilationContext.JavacJavaCompilationContext()
        : new JavaCompilationContext.NullJavaCompilationContext();
    Map<String, String> configuration = new HashMap<String, String>();
    // VERSION sets both source and target; without it the map stays empty and the compiler's
    // defaults apply.
    if (args.length > 3) {
      configuration.put("source", args[3]);
      configuration.put("target", args[3]);
    }
    URL[] classPath = args.length > 4 ? new URL[] {new File(args[4]).toURI().toURL()} : new URL[0];
    File root = new File(args[1]);
    // Example: out and jsp/hello/HelloPage.java give out/jsp/hello, where the class files land
    // when the package matches the path.
    File dir = new File(root, args[2]).getParentFile();
    Map<File, Long> before = new HashMap<File, Long>();
    // New files have no entry here, so before.get returns null for them and they count as written.
    for (File file : dir.listFiles()) {
      before.put(file, file.lastModified());
    }
    context.init(prefix(args[2]), new GenericClassLoader(classPath, CompilePage.class.getClassLoader()),
                 configuration);
    JavaSourceFile page = generate(context, root, args[2], new JavaLocator());
    // Cleanup runs before the output folder is read; for javac it closes the file manager.
    context.cleanUp();

    for (String error : page.getErrors()) {
      System.out.println(args[2] + ":" + error);
    }
    int written = 0;
    for (File file : dir.listFiles()) {
      // A file counts as written when its modification time changed or when it did not exist
      // before.
      if (!Long.valueOf(file.lastModified()).equals(before.get(file))) {
        System.out.println("wrote " + file);
        written++;
      }
    }
    if (written == 0) {
      System.out.println("nothing was written");
    }
  }

  /**
   * Compiles the page at path under root with an initialised context; the page holds its errors.
   */
  public static JavaSourceFile generate(JavaCompilationContext context, File root, String path,
                                        JavaLocator locator) throws IOException {
    File file = new File(root, path);
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    JavaSourceFile page = new JavaSourceFile(new CPL(prefix(path)), new FileIFile(file));
    // The lambda is the ITextBuffer and returns the text read once above.
    context.getJavaCompiler().generateByteCode(new FileIFile(root), () -> text, locator, page);
    return page;
  }

  private static String prefix(String path) {
    // Example: "jsp/hello/HelloPage.java" gives "jsp"; a path with no '/' makes indexOf return -1,
    // and substring then throws.
    return path.substring(0, path.indexOf('/'));
  }

  static class FileIFile implements IFile {
    private final File file;

    FileIFile(File file) {
      // Made absolute so that -d receives an absolute display path and the URI is absolute.
      this.file = file.getAbsoluteFile();
    }

    @Override
    public String getName() {
      return file.getName();
    }

    @Override
    public String getDisplayPath() {
      return file.getPath();
    }

    @Override
    public URI getURI() {
      return file.toURI();
    }
  }
}
