/*
 * Prepares the Java compiler used for generated JSP sources through three interchangeable
 * contexts: one that does nothing, one built on Eclipse JDT, and one built on the platform's javac
 * tool. Each real context's init builds an option map and creates the compiler. In that map debug
 * and nowarn are on, and target and source come from the caller's configuration or a per-context
 * default. init must therefore run before getJavaCompiler or cleanUp; calling cleanUp first
 * dereferences a null compiler.
 */
package weblogic.jsp.internal.java;

import com.bea.core.repackaged.jdt.internal.compiler.env.INameEnvironment;

import java.util.HashMap;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import weblogic.jsp.internal.java.filesystem.ClassLoaderFileSystem;
import weblogic.jsp.internal.java.filesystem.FileSystemFactory;
import weblogic.jsp.languages.java.IJavaCompiler;
import weblogic.utils.classloaders.GenericClassLoader;

public abstract class JavaCompilationContext {
  public abstract void init(String packagePrefix, ClassLoader classloader, Map<String, String> options);
  public abstract void cleanUp();
  public abstract IJavaCompiler getJavaCompiler();

  /**
   * A key present in configuration wins even when it maps to null; otherwise the default is used,
   * and a null result leaves the key out. For example, no "source" entry with default "1.5" puts
   * source=1.5.
   */
  protected static void setCompilerVersion(
      Map<String, String> configuration,
      Map<String, String> options,
      String key,
      String defaultVersion)
  {
    String targetVersion = defaultVersion;
    if( configuration.containsKey(key) ) {
      targetVersion = configuration.get(key);
    }
    if( targetVersion != null ) {
      options.put(key, targetVersion);
    }
  }

  /**
   * init ignores its arguments, cleanUp does nothing, and getJavaCompiler returns the shared
   * NullJavaCompiler constant.
   */
  public static class NullJavaCompilationContext extends
      JavaCompilationContext
  {
    @Override
    public void init(
        String packagePrefix,
        ClassLoader classloader,
        Map<String, String> options)
    {
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public IJavaCompiler getJavaCompiler() {
      return NullJavaCompiler.NULL_JAVA_COMPILER;
    }
  }

  public static class JDTJavaCompilationContext extends
      JavaCompilationContext
  {
    private static final String DEFAULT_VERSION = "1.5";
    private INameEnvironment fs;
    private IJavaCompiler jdt;

    @Override
    public void init(
        String packagePrefix,
        ClassLoader classloader,
        Map<String, String> configuration)
    {
      // Types the compiled source refers to are looked up through the given class loader.
      fs = new ClassLoaderFileSystem(classloader, FileSystemFactory.getInstance());

      Map<String, String> options = new HashMap<String, String>();
      options.put("debug", "true");
      options.put("nowarn", "true");
      setCompilerVersion(configuration, options, "target",
                         DEFAULT_VERSION);
      // JDTJavaCompiler honours only 1.5, 1.6 and 1.7, so any other configured version ends up
      // with JDT's defaults.
      setCompilerVersion(configuration, options, "source",
                         DEFAULT_VERSION);

      jdt = new JDTJavaCompiler(fs, options);
    }

    @Override
    public void cleanUp() {
      jdt.cleanup();
    }

    @Override
    public IJavaCompiler getJavaCompiler() {
      return jdt;
    }
  }

  public static class JavacJavaCompilationContext extends
      JavaCompilationContext
  {
    private static final String DEFAULT_VERSION = "1.6";
    private JavaCompiler javaCompiler;
    private WeblogicJavaFileManager javaFileManager;
    private IJavaCompiler javac;

    @Override
    public void init(
        String packagePrefix,
        ClassLoader classloader,
        Map<String, String> configuration)
    {
      // Only a GenericClassLoader contributes a class path; any other loader compiles with an
      // empty one.
      String classPath = "";
      if(classloader instanceof GenericClassLoader) {
        classPath = ((GenericClassLoader)classloader).getClassPath();
      }

      javaCompiler = ToolProvider.getSystemJavaCompiler();
      javaFileManager = new WeblogicJavaFileManager(
          javaCompiler.getStandardFileManager(null, null, null),
          packagePrefix);

      Map<String, String> options = new HashMap<String, String>();
      options.put("debug", "true");
      options.put("nowarn", "true");
      setCompilerVersion(configuration, options, "target",
                         DEFAULT_VERSION);
      // There is no source default here, so unless configured, source is not put into the options
      // at all.
      setCompilerVersion(configuration, options, "source",
                         null);

      options.put("classpath",classPath);
      options.put("proc:none","true");

      javac = new JavacJavaCompiler(javaCompiler, javaFileManager, options);
    }

    @Override
    public void cleanUp() {
      javac.cleanup();
    }

    @Override
    public IJavaCompiler getJavaCompiler() {
      return javac;
    }
  }
}
