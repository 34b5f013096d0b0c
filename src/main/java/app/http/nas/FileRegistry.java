package app.http.nas;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide singleton. Both maps are accessed only while holding the entriesByUuid lock.
 */
public class FileRegistry {

  private static final FileRegistry INSTANCE = new FileRegistry();
  /**
   * FileEntry map indexed by uuid.
   */
  private Map<String, FileEntry> entriesByUuid = new HashMap<String, FileEntry>();

  /**
   * File path to entry map.
   */
  private Map<String, FileEntry> entriesByPath = new HashMap<String, FileEntry>();

  public static FileRegistry getInstance() {
    return FileRegistry.INSTANCE;
  }

  private FileRegistry() {

  }

  /**
   * Loops until the uuid is not already registered, so uuids are unique within the registry.
   */
  private String generateUuid(){
    String uuid = null;
    synchronized(entriesByUuid){
      do{
        uuid = UUID.randomUUID().toString();

      } while(entriesByUuid.containsKey(uuid));
    }

    return uuid;
  }

  /**
   * Register a file in memory.
   *
   * @param file File to register
   * @return the registered entry
   */
  public FileEntry register(File file) {
    // Keys by absolute path. registerPath only normalizes separators, so differently spelled paths
    // get separate entries.
    String path = file.getAbsolutePath();
    return registerPath(path);
  }

  public FileEntry registerPath(String path) {
    path = new File(path).getPath();
    synchronized(entriesByUuid) {
      FileEntry existed = entriesByPath.get(path);
      if (existed != null)
        return existed;
    }

    // Path not registered yet, create an entry.
    FileEntry entry = createEntry(new File(path));

    synchronized(entriesByUuid) {
      FileEntry raced = entriesByPath.get(path);
      if (raced != null)
        return raced;
      entriesByUuid.put(entry.uuid, entry);
      entriesByPath.put(path, entry);
    }


    return entry;
  }

  public FileEntry findByUuid(String uuid){
    synchronized(entriesByUuid) {
      return entriesByUuid.get(uuid);
    }
  }

  public FileEntry createEntry(File file) {
    String localPath = file.getPath();
    String filename = file.getName();
    String uuid =  generateUuid();

    // Example: "/data/a.mp4" becomes "/controller/<uuid>/a.mp4".
    String virtualPath = String.format("/controller/%s/%s", uuid, filename);
    FileEntry entry = new FileEntry(localPath, uuid, virtualPath);

    return entry;
  }

  public void unregister(String uuid) {
    synchronized(entriesByUuid) {
      // An unknown uuid is a no-op. A hit removes the entry from both maps.
      FileEntry removed = entriesByUuid.remove(uuid);
      if (removed != null) {
        entriesByPath.remove(removed.filePath);
      }
    }
  }
}
