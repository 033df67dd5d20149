package weblogic.jsp.internal.java;

import weblogic.jsp.compiler.ITextBuffer;
import weblogic.jsp.languages.java.IJavaCompiler;
import weblogic.jsp.wlw.filesystem.IFile;

/**
 * An IJavaCompiler that does no work: nothing is compiled or written.
 */
public class NullJavaCompiler implements IJavaCompiler {
  public static final NullJavaCompiler NULL_JAVA_COMPILER = new NullJavaCompiler();

  @Override
  public void generateByteCode(IFile outputRoot, ITextBuffer javaBuffer, JavaLocator locator, JavaSourceFile jsf) {
  }

  @Override
  public void cleanup() {
  }
}
