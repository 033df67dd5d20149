package weblogic.jsp.internal.java;

import java.util.HashMap;
import java.util.Map;

/**
 * Source mapping utility: the page line that each generated Java line came from, as recorded
 * by the page's generator.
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
