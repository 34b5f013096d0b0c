package app.http.nas;

import java.io.Serializable;

/**
 * Serializable record of a registered file. The constructor takes the local path first, then the
 * uuid, then the virtual path.
 */
public class FileEntry implements Serializable {
	
	public String virtualPath = null;

	public String uuid = null;

	public String filePath = null;

  public FileEntry(String localPath, String uuid, String virtualPath) {
    this.uuid = uuid;
    this.filePath = localPath;
    this.virtualPath = virtualPath;
  }
}
