/*
 * Receives each JDT compilation result for a page and either reports its errors or writes its
 * class files. When the result has errors, every error's Java line number is turned into a page
 * line by the locator and recorded on the JavaSourceFile. Otherwise each class file is written
 * below outputDir at its internal name plus ".class".
 */
package weblogic.jsp.internal.java;

import com.bea.core.repackaged.jdt.core.compiler.CategorizedProblem;
import com.bea.core.repackaged.jdt.internal.compiler.ClassFile;
import com.bea.core.repackaged.jdt.internal.compiler.CompilationResult;
import com.bea.core.repackaged.jdt.internal.compiler.ICompilerRequestor;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import weblogic.utils.compiler.jdt.GeneratedClassesDirectory;

/**
 * Puts each error of a page's result on the page at the page's line; an error-free result's class
 * files are written in their package folders under outputDir.
 */
class CompilerRequestor implements ICompilerRequestor {
  private final JavaSourceFile jsf;
  private final JavaLocator locator;
  private final String outputDir;

  CompilerRequestor(JavaSourceFile jsf, JavaLocator locator, String outputDir,
                    GeneratedClassesDirectory dir) {
    this.jsf = jsf;
    this.locator = locator;
    this.outputDir = outputDir;
  }

  @Override
  public void acceptResult(CompilationResult result) {
    if (result.hasErrors()) {
      for (CategorizedProblem error : result.getErrors()) {
        jsf.addError(locator.getPageLine(error.getSourceLineNumber()), error.getMessage());
      }
      // Returning here means a result with any error writes none of its class files.
      return;
    }
    for (ClassFile classFile : result.getClassFiles()) {
      // fileName() is the slash-separated internal name, e.g. jsp/hello/HelloPage$Inner, so nested
      // classes land beside their outer class in the package folder.
      File file = new File(outputDir, new String(classFile.fileName()) + ".class");
      // Creates missing package folders; the result is ignored, so an existing folder is fine.
      file.getParentFile().mkdirs();
      try {
        Files.write(file.toPath(), classFile.getBytes());
      } catch (IOException e) {
        // Wrapped because acceptResult declares no checked exceptions.
        throw new UncheckedIOException(e);
      }
    }
  }
}
