package weblogic.jsp.languages.java;

import weblogic.jsp.compiler.ITextBuffer;
import weblogic.jsp.internal.java.JavaLocator;
import weblogic.jsp.internal.java.JavaSourceFile;
import weblogic.jsp.wlw.filesystem.IFile;

/**
 * Compiles a page's generated Java source into class files under outputRoot; errors go on jsf.
 */
public interface IJavaCompiler {
  void generateByteCode(IFile outputRoot, ITextBuffer javaBuffer, JavaLocator locator, JavaSourceFile jsf);

  void cleanup();
}
