/*
 * Process-wide settings store, built once from up to three properties sources and read by
 * case-insensitive key. The first getInstance call loads the sources; later calls return the same
 * object and ignore their arguments. Keys from every source are lowercased into one map, so a
 * later source overwrites an earlier one on the same key.
 */
package ji.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class ServerConfig {
  
  private String configDir;
  private HashMap settings;
  private static ServerConfig instance;
  private String configLocation;

  public static synchronized ServerConfig getInstance(String configLocation, String configDir) throws IOException {
    if (instance == null) {
      instance = new ServerConfig(configLocation, configDir);
    }
    return instance;
  }
  
  private ServerConfig(String configLocation, String configDir) throws IOException {
    this.configLocation = configLocation;
    this.configDir = configDir;
    load();
  }
  
  /**
   * Sources load in this order, so for a shared key bootstrap.properties wins over configLocation,
   * which wins over redaction.properties.
   */
  private void load() throws IOException {
    if (settings == null) {
      settings = new HashMap();
    }
    Properties properties = new Properties();
    
   // Optional: a missing or unreadable file is ignored
   File redactionFile = new File(configDir, "redaction.properties");
   loadFrom(properties, redactionFile, false);
   // Clearing limits each pass to the keys of the source just read. Otherwise an earlier key
   // spelled in a different case could be copied again after a later one and overwrite it.
   properties.clear();

   // Required: URL, class path resource or file
   loadFrom(properties, configLocation, true);
    properties.clear();

    // Required
    File settingsFile = new File(configDir, "bootstrap.properties");
    loadFrom(properties, settingsFile, true);
    properties.clear();
  }
  
  public String getRemoteServerUrl() {
    String url = getSetting("RemoteServerUrl");

    // Strips the five-character prefix, so cemp:abc becomes abc; other values and null pass
    // through unchanged.
    if (url != null && url.startsWith("cemp:")) {
      url = url.substring(5);
    }
    return url;
  }
  public String getJaasConfigurationName() {
    return getSetting("jaasConfigurationName");
  }
  public String getSetting(String name) {
    Object value = settings.get(name.toLowerCase(Locale.ENGLISH));
    // Absent keys and non-string values both give null.
    return (value instanceof String) ? (String) value : null;
  }
  
  /**
   * A String source is tried as a URL, then as a class path resource, then as a file path. A File
   * source is opened only if it names an existing regular file. When required is false, any
   * failure is skipped silently.
   */
  private void loadFrom(Properties properties, Object source, boolean required) throws IOException {
    InputStream in = null;
    String sourceName = null;
    try {
      // Normalize source
      if (source instanceof String) {
          sourceName = (String) source;
          // Only MalformedURLException is caught here. Other IOExceptions from opening a
          // well-formed URL end the search and reach the outer handler.
          try {
            in = new URL(sourceName).openStream();
          }
          catch (MalformedURLException e) {
            // Ignore
          }
          if (in == null) {
            in = getClass().getClassLoader().getResourceAsStream(sourceName);
          }
          if (in == null) {
            source = new File(sourceName);
          }
        }
        if (in == null && source instanceof File) {
          sourceName = ((File) source).getAbsolutePath();
          if (((File) source).exists() && ((File) source).isFile()) {
            in = new FileInputStream((File) source);
          }
        }
        if (in != null) {
          try {
            properties.load(in);
            
            String key = null;
            Iterator keys = properties.keySet().iterator();
            while (keys.hasNext()) {
              key = (String) keys.next();
              // Lowercasing with a fixed locale keeps keys matching getSetting's lookup whatever
              // the default locale is.
              settings.put(key.toLowerCase(Locale.ENGLISH), properties.getProperty(key));
            }
          }
          catch (Exception e) {
            if (required) {
              throw new IOException("Error accessing " + sourceName + "; " + e.getMessage());
            }
          }
        }
        else {
          if (required) {
            throw new IOException("Error locating " + sourceName);
          }
        }
    }
    catch (Exception e) {
      // IOExceptions thrown above for a required source also land here and get wrapped again with
      // this prefix.
      if (required) {
        throw new IOException("Error locating " + sourceName + "; " + e.getMessage());
      }
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
