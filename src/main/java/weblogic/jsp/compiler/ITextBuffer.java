package weblogic.jsp.compiler;

/**
 * A page's generated Java source, handed in by the caller.
 */
public interface ITextBuffer {
  String getText();
}
