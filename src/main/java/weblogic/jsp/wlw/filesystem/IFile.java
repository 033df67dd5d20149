package weblogic.jsp.wlw.filesystem;

import java.net.URI;

/**
 * A file or directory handed in by the caller.
 */
public interface IFile {
  String getName();
  String getDisplayPath();
  URI getURI();
}
