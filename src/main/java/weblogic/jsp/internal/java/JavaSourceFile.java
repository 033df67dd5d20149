package weblogic.jsp.internal.java;

import java.util.ArrayList;
import java.util.List;

import weblogic.jsp.internal.CPL;
import weblogic.jsp.wlw.filesystem.IFile;

/**
 * A page's generated Java source file, holding the page's compile errors for the caller.
 */
public class JavaSourceFile {
  private final CPL cpl;
  private final IFile ifile;
  private final List<String> errors = new ArrayList<String>();

  public JavaSourceFile(CPL cpl, IFile ifile) {
    this.cpl = cpl;
    this.ifile = ifile;
  }

  public CPL getCPL() {
    return cpl;
  }

  public IFile getIFile() {
    return ifile;
  }

  /**
   * Records a compile error at the page's line, as "line: message".
   */
  public void addError(int line, String message) {
    errors.add(line + ": " + message);
  }

  public List<String> getErrors() {
    return errors;
  }
}
