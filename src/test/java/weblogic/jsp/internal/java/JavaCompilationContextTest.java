package weblogic.jsp.internal.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.CompilePage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.utils.classloaders.GenericClassLoader;

public class JavaCompilationContextTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Source and target 1.7, shared by the javac compile test and both error tests.
   */
  private final Map<String, String> version17 = new HashMap<String, String>();
  private File root;
  private GenericClassLoader loader;

  /**
   * HelloPage uses an application class that only loader has; UsePage uses HelloPage.
   */
  @Before
  public void setUp() throws IOException {
    version17.put("source", "1.7");
    version17.put("target", "1.7");
    File app = tmp.newFolder("app");
    // The system javac compiles Greeting into app, giving app/Greeting.class.
    ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", app.getPath(),
        write(tmp.getRoot(), "Greeting.java", "package app; public class Greeting {}").getPath());
    // The parent is the test's own loader, so app.Greeting is reachable only through the app
    // folder.
    loader = new GenericClassLoader(new URL[] {app.toURI().toURL()}, getClass().getClassLoader());
    root = tmp.newFolder("out");
    write(root, "jsp/hello/HelloPage.java", "package jsp.hello;\nimport java.util.List;\n"
        + "public class HelloPage {\n  class Inner {}\n  List<app.Greeting> greetings;\n}\n");
    // UsePage needs HelloPage's generated class, so pages must compile in the order of the pages
    // array.
    write(root, "jsp/other/UsePage.java", "package jsp.other; class UsePage extends jsp.hello.HelloPage {}");
    write(root, "jsp/bad/BadPage.java", "package jsp.bad;\nclass BadPage {\n  int i = \"text\";\n}");
  }

  @Test
  public void jdtCompilesPagesAtDefaultVersion() throws IOException {
    // With an empty configuration the JDT context uses its default target, checked here as major
    // version 49.
    assertCompilesPages(new JavaCompilationContext.JDTJavaCompilationContext(),
                        new HashMap<String, String>(), 49);
    // The nested class Inner is written under its internal name beside HelloPage.class.
    assertTrue(new File(root, "jsp/hello/HelloPage$Inner.class").isFile());
  }

  @Test
  public void javacCompilesPages() throws IOException {
    // Target 1.7 gives class-file major version 51.
    assertCompilesPages(new JavaCompilationContext.JavacJavaCompilationContext(), version17, 51);
  }

  @Test
  public void jdtPutsErrorOnPageLine() throws IOException {
    assertErrorOnPageLine(new JavaCompilationContext.JDTJavaCompilationContext(), "Type mismatch");
  }

  @Test
  public void javacPutsErrorOnPageLine() throws IOException {
    assertErrorOnPageLine(new JavaCompilationContext.JavacJavaCompilationContext(), "incompatible types");
  }

  private void assertCompilesPages(JavaCompilationContext context,
                                   Map<String, String> configuration,
                                   int majorVersion) throws IOException {
    context.init("jsp", loader, configuration);
    String[] pages = {"jsp/hello/HelloPage", "jsp/other/UsePage"};
    for (String page : pages) {
      assertEquals(Collections.emptyList(),
                   CompilePage.generate(context, root, page + ".java", new JavaLocator()).getErrors());
    }
    context.cleanUp();
    for (String page : pages) {
      byte[] bytes = Files.readAllBytes(new File(root, page + ".class").toPath());
      // Byte 7 is the low byte of the major version: bytes 0-3 hold the magic number, 4-5 the
      // minor version, 6-7 the major version.
      assertEquals(majorVersion, bytes[7]);
      // The attribute name is in the constant pool only when line-number information was emitted.
      assertTrue(new String(bytes, "ISO-8859-1").contains("LineNumberTable"));
    }
  }

  private void assertErrorOnPageLine(JavaCompilationContext context, String message) throws IOException {
    context.init("jsp", loader, version17);
    JavaLocator locator = new JavaLocator();
    locator.addMapping(3, 12);
    List<String> errors = CompilePage.generate(context, root, "jsp/bad/BadPage.java", locator).getErrors();
    context.cleanUp();
    assertEquals(1, errors.size());
    // addError formats entries as "line: message", so a mapped error starts with "12: "; the entry
    // is also the failure message.
    assertTrue(errors.get(0), errors.get(0).startsWith("12: " + message));
    // A result with errors must leave no class file behind.
    assertFalse(new File(root, "jsp/bad/BadPage.class").exists());
  }

  private static File write(File dir, String path, String text) throws IOException {
    File file = new File(dir, path);
    file.getParentFile().mkdirs();
    return Files.write(file.toPath(), text.getBytes("UTF-8")).toFile();
  }
}
