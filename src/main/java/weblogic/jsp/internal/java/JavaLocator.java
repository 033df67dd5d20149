package weblogic.jsp.internal.java;

import java.util.HashMap;
import java.util.Map;

/**
 * Source mapping utility: gives the page line that a line of the generated Java source came
 * from, as the page's generator records it.
 */
public class JavaLocator {
  private final Map<Integer, Integer> pageLines = new HashMap<Integer, Integer>();

  public void addMapping(int javaLine, int pageLine) {
    pageLines.put(javaLine, pageLine);
  }

  /**
   * A Java line that the generator did not map keeps its own number.
   */
  public int getPageLine(int javaLine) {
    Integer pageLine = pageLines.get(javaLine);
    return pageLine == null ? javaLine : pageLine;
  }
}
