/*
 * Chains two JDT name environments. A type or package in the generated-classes folder wins, and
 * only when it is absent is the wrapped environment asked. This lets one page compile against
 * pages compiled before it, for example a page whose class extends another page's class.
 */
package weblogic.utils.compiler.jdt;

import com.bea.core.repackaged.jdt.core.compiler.CharOperation;
import com.bea.core.repackaged.jdt.internal.compiler.env.INameEnvironment;
import com.bea.core.repackaged.jdt.internal.compiler.env.NameEnvironmentAnswer;

/**
 * The name environment of the JDT compiler: the generated classes first, then the given
 * environment.
 */
public class JSPFileSystem implements INameEnvironment {
  private final GeneratedClassesDirectory dir;
  private final INameEnvironment fileSystem;

  public JSPFileSystem(GeneratedClassesDirectory dir, INameEnvironment fileSystem) {
    this.dir = dir;
    this.fileSystem = fileSystem;
  }

  @Override
  public NameEnvironmentAnswer findType(char[][] compoundTypeName) {
    NameEnvironmentAnswer answer = dir.findType(compoundTypeName);
    // A generated class therefore shadows any same-named type in the wrapped environment.
    return answer != null ? answer : fileSystem.findType(compoundTypeName);
  }

  @Override
  public NameEnvironmentAnswer findType(char[] typeName, char[][] packageName) {
    // Example: package {jsp, hello} and type HelloPage become {jsp, hello, HelloPage}, so both
    // lookups pass through the chain above.
    return findType(CharOperation.arrayConcat(packageName, typeName));
  }

  @Override
  public boolean isPackage(char[][] parentPackageName, char[] packageName) {
    // Either source is enough, so a package that exists only among generated classes still
    // resolves.
    return dir.isPackage(parentPackageName, packageName)
        || fileSystem.isPackage(parentPackageName, packageName);
  }

  /**
   * Leaves the given environment to its owner to clean up.
   */
  @Override
  public void cleanup() {
  }
}
