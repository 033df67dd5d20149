/*
 * Compiles the Java source generated for a JSP page into class files with the repackaged Eclipse
 * JDT compiler. The constructor turns a small configuration map (debug, target, source) into JDT
 * option keys once. Each generateByteCode call works out a fully qualified class name from where
 * the source file sits under the output root, wraps the buffer text as a single compilation unit,
 * and compiles it. The name environment it compiles against is built on first use and reused by
 * later calls. cleanup releases both name environments.
 */
package weblogic.jsp.internal.java;

import com.bea.core.repackaged.jdt.internal.compiler.Compiler;
import com.bea.core.repackaged.jdt.internal.compiler.DefaultErrorHandlingPolicies;
import com.bea.core.repackaged.jdt.internal.compiler.ICompilerRequestor;
import com.bea.core.repackaged.jdt.internal.compiler.IErrorHandlingPolicy;
import com.bea.core.repackaged.jdt.internal.compiler.IProblemFactory;
import com.bea.core.repackaged.jdt.internal.compiler.env.ICompilationUnit;
import com.bea.core.repackaged.jdt.internal.compiler.env.INameEnvironment;
import com.bea.core.repackaged.jdt.internal.compiler.problem.DefaultProblemFactory;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import weblogic.jsp.compiler.ITextBuffer;
import weblogic.jsp.internal.CPL;
import weblogic.jsp.languages.java.IJavaCompiler;
import weblogic.jsp.wlw.filesystem.IFile;
import weblogic.utils.compiler.jdt.GeneratedClassesDirectory;
import weblogic.utils.compiler.jdt.JSPFileSystem;

/**
 *  <code>JDTJavaCompiler</code> is an implementation of IJavaCompiler that uses the Eclipse
 *  JDT compiler to perform compilation.
 */
public class JDTJavaCompiler implements IJavaCompiler {
  /**
   * Name environment supplied by the caller; the first compilation wraps it inside wlFileSystem.
   */
  private INameEnvironment fileSystem;
    private Map<String,String> options ;
    /**
     * Built together with dir on the first generateByteCode call and then shared by all later
     * calls, so the output directory and package prefix of that first call stay in effect.
     */
    private JSPFileSystem wlFileSystem;
    private GeneratedClassesDirectory dir;
    private IErrorHandlingPolicy policy ;
    private IProblemFactory problemFactory;

    /**
     * construct a JDTJavaCompiler object.
     * @param fs an instance of INameEnvironment interface
     * @param configuration a map containing compilation configurations
     */
  public JDTJavaCompiler(INameEnvironment fs, Map<String,String>configuration) {
    fileSystem = fs;
    options = new HashMap<String,String>();
    // Boolean.valueOf accepts only "true", ignoring case; any other value, or a missing key,
    // leaves debug info and unused locals at JDT defaults.
    String  debug = configuration.get("debug");
    if (debug != null && Boolean.valueOf(debug)){
      options.put("com.bea.core.repackaged.jdt.core.compiler.debug.lineNumber", "generate");
      options.put("com.bea.core.repackaged.jdt.core.compiler.debug.sourceFile", "generate");
      options.put("com.bea.core.repackaged.jdt.core.compiler.debug.localVariable", "generate");
      options.put("com.bea.core.repackaged.jdt.core.compiler.codegen.unusedLocal", "preserve");
    }
    // Deprecation problems are ignored whatever the configuration says.
    options.put("com.bea.core.repackaged.jdt.core.compiler.problem.deprecation", "ignore");

    setTargetVersion(configuration);
    setSourceVersion(configuration);

    // Keeps compiling past the first error so that all problems are reported.
    policy= DefaultErrorHandlingPolicies.proceedWithAllProblems();
    problemFactory=new DefaultProblemFactory(Locale.getDefault());
  }

    /**
     * @param configuration gets source version number from <code>configuration</code>;
     * if not set, nothing is changed
     *
     */
    private void setSourceVersion(Map<String, String> configuration) {
      String version = configuration.get("source");
      if(version == null) {
        return;
      }

      // Only 1.5, 1.6 and 1.7 are honoured; any other value is silently ignored and JDT's default
      // source level remains.
      if(version.equals("1.5")) {
        _setSourceVersion("1.5");
      }
      else if(version.equals("1.6")) {
          _setSourceVersion("1.6");
      }
      else if(version.equals("1.7")) {
        _setSourceVersion("1.7");
      }
    }

    private void _setSourceVersion(String version) {
      // Source level and compliance always get the same value, so "1.6" sets both keys to "1.6".
      options.put("com.bea.core.repackaged.jdt.core.compiler.source", version);

      //Values for this option are the same as for the "-source" option.
      options.put("com.bea.core.repackaged.jdt.core.compiler.compliance", version);
    }

    /**
     * @param configuration gets target version number from <code>configuration</code>;
     * if not set, nothing is changed
     *
     */
    private void setTargetVersion(Map<String, String> configuration) {
      String version = configuration.get("target");
      if(version == null) {
          return;
      }

      // Target platform is set independently of source; an unsupported value such as "1.8" leaves
      // the option unset.
      if(version.equals("1.5")) {
        options.put("com.bea.core.repackaged.jdt.core.compiler.codegen.targetPlatform", "1.5");
      }
      else if(version.equals("1.6")) {
        options.put("com.bea.core.repackaged.jdt.core.compiler.codegen.targetPlatform", "1.6");
      }
      else if(version.equals("1.7")) {
        options.put("com.bea.core.repackaged.jdt.core.compiler.codegen.targetPlatform", "1.7");
      }
    }

    /**
   * Generate byte code into directory specified in outputRoot.
   *
   * @param outputRoot where byte code is generated
   * @param javaBuffer the java source
   * @param locator source mapping utility
   * @param jsf an encapsulation of a jsp page and generated java source
   */
  @Override
  public void generateByteCode(IFile outputRoot, 
                               ITextBuffer javaBuffer,
                               JavaLocator locator,
                               JavaSourceFile jsf) {
    
    CPL cpl = jsf.getCPL();
    IFile ifile = jsf.getIFile();
    String sourceFile = ifile.getName();
    // Cuts at the first dot, so "index.java" gives "index" and "a.b.java" gives "a"; a name with
    // no dot is kept whole.
    int index = sourceFile.indexOf(".");
    int end = index == -1 ? sourceFile.length()  : index;
    String sourceFileNameNoExtension = sourceFile.substring(0,end);
    String packageName = computePackageName(outputRoot,ifile);
    
    StringBuilder target = new StringBuilder(packageName);
    // The dot is added only for a non-empty package: "jsp_servlet._foo" plus "index" gives
    // "jsp_servlet._foo.index", and an empty package gives just "index".
    target.append(packageName.length()>0?"." : "").append(sourceFileNameNoExtension);
    
    String targetClassName = target.toString();

    // Parallel one-element arrays; the loop below pairs each file name with its class name by
    // index.
    String[] fileNames = new String[]{sourceFile};
    String[] classNames = new String[]{targetClassName};

    // Synchronized so that concurrent first calls build a single GeneratedClassesDirectory and
    // JSPFileSystem.
    synchronized(this){
        if (wlFileSystem == null) {
            //This constructor takes a File which is where the compiler places
            //generated classes.
            dir = new GeneratedClassesDirectory(new File(outputRoot.getDisplayPath()),cpl.getPackagePrefix());
            wlFileSystem = new JSPFileSystem(dir, fileSystem);
        }
    }
    // A new requestor is made per call, bound to this page, this locator and the output path.
    ICompilerRequestor requestor = new CompilerRequestor(jsf,locator,outputRoot.getDisplayPath(),dir);
    
    ICompilationUnit[] compilationUnits = new ICompilationUnit[classNames.length];

    for (int i= 0; i < compilationUnits.length; i++) {
      String className = classNames[i];
      compilationUnits[i] = new CompilationUnit(
                                                fileNames[i],
                                                className,
                                                javaBuffer.getText().toCharArray());
    }
    
    Compiler compiler = new Compiler(
                                     wlFileSystem,
                                     policy,
                                     options,
                                     requestor,
                                     problemFactory,
                                     true);
    
    // Results reach the requestor rather than being returned from this method.
    compiler.compile(compilationUnits);
  }

  /**
   * Allows the compiler to clean up any state information
   */
  @Override
  public void cleanup() {
    if (fileSystem != null) {
      fileSystem.cleanup();
    }
    if (wlFileSystem != null) {
      wlFileSystem.cleanup();
    }
  }
  
  /**
   * Derives the dotted package from the source file's directory: a display path starting with "./"
   * is read directly, otherwise the file URI is made relative to the output root.
   */
  private String computePackageName(IFile outputRoot, IFile ifile) {
    String ipath  = ifile.getDisplayPath();
    String sourceFile = ifile.getName();
    boolean checkRelativeDir = ipath.startsWith("." + File.separatorChar);
    int lastSlash = ipath.lastIndexOf(File.separatorChar);
    String packageName ="";
    
    if (checkRelativeDir) {
        // With '/' as separator, "./jsp_servlet/_foo/index.java" has its last slash at 18, so
        // characters 2 to 17 give "jsp_servlet._foo"; "./index.java" has its last slash at 1 and
        // yields an empty package.
        if(lastSlash > 2) {
            packageName = ipath.substring(2, lastSlash).replace(File.separatorChar, '.');
        }
    } else  {
        URI rel = outputRoot.getURI().relativize(ifile.getURI());
        int end = rel.getPath().indexOf(sourceFile);
        // With root file:/out/ and file file:/out/a/b/index.java the relative path is
        // "a/b/index.java" and the name starts at 4, so end - 1 drops the slash and "a/b" becomes
        // "a.b"; a file directly under the root gives end 0 and an empty package.
        packageName = end > 0 ? rel.getPath().substring(0,end - 1).replace('/','.') : "" ;
    }
    return packageName;
  }
}
