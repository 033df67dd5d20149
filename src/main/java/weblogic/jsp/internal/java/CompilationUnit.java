package weblogic.jsp.internal.java;

import com.bea.core.repackaged.jdt.core.compiler.CharOperation;
import com.bea.core.repackaged.jdt.internal.compiler.env.ICompilationUnit;

/**
 * A page's generated Java source as the JDT compiler reads it; the dotted class name gives its
 * package and main type name.
 */
class CompilationUnit implements ICompilationUnit {
  private final String fileName;
  private final char[][] className;
  private final char[] contents;

  CompilationUnit(String fileName, String className, char[] contents) {
    this.fileName = fileName;
    this.className = CharOperation.splitOn('.', className.toCharArray());
    this.contents = contents;
  }

  @Override
  public char[] getFileName() {
    return fileName.toCharArray();
  }

  @Override
  public char[] getContents() {
    return contents;
  }

  @Override
  public char[] getMainTypeName() {
    return className[className.length - 1];
  }

  @Override
  public char[][] getPackageName() {
    return CharOperation.subarray(className, 0, className.length - 1);
  }

  @Override
  public boolean ignoreOptionalProblems() {
    return false;
  }
}
