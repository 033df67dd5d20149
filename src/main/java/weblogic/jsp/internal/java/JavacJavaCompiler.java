/*
 * Compiles one page's generated source in memory with a javax.tools JavaCompiler. The constructor
 * turns the option map into command-line arguments once. Each generateByteCode call copies them,
 * adds -d with the output root, and runs one task through the shared file manager, which also
 * lists classes generated earlier under the package prefix. Error diagnostics are mapped through
 * the locator to page lines and recorded on the page. cleanup closes that shared file manager, so
 * it comes after the last compile.
 */
package weblogic.jsp.internal.java;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

import weblogic.jsp.compiler.ITextBuffer;
import weblogic.jsp.languages.java.IJavaCompiler;
import weblogic.jsp.wlw.filesystem.IFile;

/**
 * An implementation of IJavaCompiler that uses the JDK's javac to perform compilation.
 */
public class JavacJavaCompiler implements IJavaCompiler {
  private final JavaCompiler javaCompiler;
  private final WeblogicJavaFileManager fileManager;
  private final List<String> options = new ArrayList<String>();

  /**
   * @param options "debug" gives -g, a "true" value a bare flag, any other entry -key value
   */
  public JavacJavaCompiler(JavaCompiler javaCompiler, WeblogicJavaFileManager fileManager,
                           Map<String, String> options) {
    this.javaCompiler = javaCompiler;
    this.fileManager = fileManager;
    for (Map.Entry<String, String> option : options.entrySet()) {
      // Example: {"debug": "true", "source": "1.7"} gives -g, -source, 1.7, in the map's iteration
      // order.
      this.options.add(option.getKey().equals("debug") ? "-g" : "-" + option.getKey());
      if (!option.getValue().equals("true")) {
        this.options.add(option.getValue());
      }
    }
  }

  @Override
  public void generateByteCode(IFile outputRoot,
                               final ITextBuffer javaBuffer,
                               JavaLocator locator,
                               JavaSourceFile jsf) {
    // The source takes its URI from the page's Java file, but its text comes from the buffer
    // rather than the disk.
    JavaFileObject source = new SimpleJavaFileObject(jsf.getIFile().getURI(),
                                                     JavaFileObject.Kind.SOURCE) {
      @Override
      public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return javaBuffer.getText();
      }
    };
    List<String> arguments = new ArrayList<String>(options);
    arguments.add("-d");
    // With -d, javac writes each class in its package folder under the output root.
    arguments.add(outputRoot.getDisplayPath());
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    javaCompiler.getTask(null, fileManager, diagnostics, arguments, null,
                         Collections.singleton(source)).call();
    for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
      // Only errors are recorded; warnings and notes are dropped.
      if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
        // A diagnostic without a position reports Diagnostic.NOPOS (-1), which the locator leaves
        // as -1 unless -1 is mapped; getMessage(null) uses the default locale.
        jsf.addError(locator.getPageLine((int) diagnostic.getLineNumber()),
                     diagnostic.getMessage(null));
      }
    }
  }

  @Override
  public void cleanup() {
    try {
      fileManager.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
