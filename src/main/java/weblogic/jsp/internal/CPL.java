package weblogic.jsp.internal;

/**
 * Compilation settings of a page.
 */
public class CPL {
  private final String packagePrefix;

  public CPL(String packagePrefix) {
    this.packagePrefix = packagePrefix;
  }

  /**
   * The package that generated pages' packages lie under, e.g. "jsp".
   */
  public String getPackagePrefix() {
    return packagePrefix;
  }
}
