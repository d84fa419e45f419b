/*
 * Reads the header of cache index files ending in .idx, in layout versions 602 through 605, and
 * writes it back as one fixed 128-byte layout. It also finds the cached entry for a URL. A lookup
 * hashes the URL without its query into a hex key prefix and maps that prefix to a numbered bucket
 * subdirectory. It then builds a CacheEntry for each index file there whose name starts with the
 * prefix. Each constructor loads the header at once, and a failed read invalidates the entry:
 * incomplete becomes 1 and the header is rewritten on disk, so just examining a file can change
 * it. The first valid, complete entry whose stored URL equals the full URL string wins.
 */
package cache.upgrade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

/**
 * Reads and rewrites the header of a cache index file, including the
 * older header versions, and looks up cached entries by URL.
 */
public class CacheEntry {
	
    private File cacheFile = null;
    private File tempFile = null;
    
    /**
     * Starts at 1, so an entry whose file was never read does not pass isReusable.
     */
    private int busy = 1;
    private int incomplete = 0;
    private int forceUpdate = 0;
    private int noHref = 0;
    /**
     * Stays -1 when the index file does not exist, because loadHeader then reads nothing;
     * findEntry logs that value as an unrecognised version.
     */
    private int cacheVersion = -1;
    /**
     * Set only by loadHeader: true for versions 602 to 605, false for any other version or when
     * the file is missing.
     */
    private boolean valid = false;
    private int contentLength = 0;
    private int mode = 0;
    private long lastModified = 0;
    private long expirationDate = 0;
    private String version = null;
    private String url = "";
    private String namespaceId = "";
    private String basePath = null;
    private String extraData = null;

    private long contentOffset = 0;
    private long requestTime = 0;
    private boolean gzipped = false;
    private long responseTime = 0;
    private long lastValidated = 0;
    private byte scheme = 0;
    private boolean redirect = false;
    private boolean deleted = false;
    private boolean stale = false;
    private int extraLength = 0;
    private int requestHeaderLength = 0;
    private int responseHeaderLength = 0;
    private int varyCount = 0;
    private int varyLength = 0;
    private int keyLength = 0;
    private int flagCount = 0;
    private int trailerCount = 0;

    private int checksum = 0;
    
    private PrintStream log;
    
    /**
     * Kept in step with the constructor, which strips the last four characters of the path, the
     * length of this suffix.
     */
    private static String indexSuffix = ".idx";
    
    /**
     * Logs the error, then invalidates the entry, which writes a header with incomplete = 1 back
     * to the index file.
     */
    private void handleFailure(Throwable th) {
        printError(th);
        invalidate();
    }
    
    /**
     * Marks the entry incomplete both in memory and on disk; a rewrite failure is only logged, so
     * the in-memory flag is set either way.
     */
    public void invalidate() {
        log("Invalidating entry url="+url+" file="+cacheFile.getAbsolutePath());
        setIncomplete(1);
        try {
			updateHeader();
		} catch (IOException err) {
			printError(err);
		}
    }

    private void printError(Throwable e) {
        e.printStackTrace(log);
    }
    
    /** Constructor assuming the header will be loaded */
    public CacheEntry(File file, PrintStream log) {
    	this.log = log;
    	
    	String path = file.getPath();
    	// Drops the ".idx" suffix, so "/c/3/1a2b-x.idx" gives the content path "/c/3/1a2b-x" and
    	// the temp file "/c/3/1a2b-x-temp".
    	basePath = path.substring(0, path.length()-4);
    	
        cacheFile = file;
        tempFile = new File(basePath+"-temp");
        
        // Runs the load under this code's own permissions; any Throwable from loading, not just
        // IOException, leads to invalidation.
        AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
		        try {
		            loadHeader();
		        } catch (Throwable th) {
		            handleFailure(th);
		        }
				return null;
			}
        });
    }
    
    public File getCacheFile() {
        return cacheFile;
    }    
    
    public String getBasePath() {
        return this.basePath;
    }

    private RandomAccessFile openFile(String mode, boolean shared) throws IOException {
        return new RandomAccessFile(cacheFile, mode);
    }
    
    /**
     * Reads the version 602 layout straight from the file, starting again at offset 0, with fields
     * in sequence and strings in modified UTF-8. It only does this when the entry is neither busy
     * nor incomplete; otherwise it invalidates.
     */
    private void readHeader() {
        RandomAccessFile raf = null;
        try {
            if (cacheFile.exists()) {
                raf = openFile("r", false);
                busy = raf.read();
                setIncomplete(raf.read());
                setCacheVersion(raf.readInt());
                if ((getCacheVersion() == 602) && isReusable()) {
                    forceUpdate = raf.read();
                    noHref = raf.read();
                    mode = raf.read();
                    contentLength = raf.readInt();
                    lastModified = raf.readLong();
                    expirationDate = raf.readLong();
                    setVersion(raf.readUTF());
                    url = raf.readUTF();
                    namespaceId = raf.readUTF();
                    // If the content file beside the index is missing, the header fields are kept
                    // but the entry is invalidated.
                    File basePathFile = new File(basePath);
                    if (!basePathFile.exists()) {
                        // Closing and nulling the file before invalidate lets updateHeader open it
                        // for writing, and stops the finally block from closing it twice.
                        raf.close();
                        raf = null;
                        invalidate();
                    }
                } else {
                    raf.close();
                    raf = null;
                    invalidate();
                }
            }
        } catch (IOException ioe) {
            // The file is closed before handleFailure, because invalidation reopens the same file
            // in read-write mode.
            if (raf != null) {
                try {
                    raf.close();
                    raf = null;
                } catch (IOException ioe2) {
                    printError(ioe2);
                }
            }
            handleFailure(ioe);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ioe) {
                printError(ioe);
            }
        }
    }
    
    /**
     * Reads the first block of up to 128 bytes once and parses it from memory. The version field
     * then decides the layout: 602 goes to readHeader, 603 to 605 continue in readMetadata, and
     * any other value leaves the entry invalid.
     */
    private void loadHeader() {
        RandomAccessFile raf = null;
        try {
            if (cacheFile.exists()) {
                raf = openFile("r", false);
                byte[] buffer = new byte[128];
                int bytesAvailable = raf.read(buffer);
                // If the file is shorter than the fields read, DataInputStream throws
                // EOFException. The catch below turns that into incomplete = 1 with valid left
                // false.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer, 0, bytesAvailable));
 
                    busy = dis.readByte();
                    setIncomplete(dis.readByte());
                    setCacheVersion(dis.readInt());
                    
                    switch (getCacheVersion()) {
                        case 602 :
                            readHeader();
                            // Valid means only that the version was recognised; readHeader may
                            // still have invalidated the entry.
                            setValid(true); // mark as valid if can read at this stage
                            break;
                        case 603 :
                        case 604 :
                        case 605 :
                            readMetadata(raf, dis);
                            setValid(true); // mark as valid if can read at this stage

                            break;
                        default :
                            setValid(false);
                            break;
                    }
            }
        } catch (IOException ioe) {
            setIncomplete(1);
            printError(ioe);
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ioe) {
                printError(ioe);
            }
        }
    }
    
    /**
     * Continues reading the in-memory header just after the version field; the field order must
     * match buildHeaderBytes exactly. After the fixed fields, raf is positioned just past the
     * bytes loaded into the 128-byte buffer. Any extra block of extraLength bytes is read from
     * there, holding the version, url, namespaceId and extra data as UTF strings.
     */
    private void readMetadata(RandomAccessFile raf, DataInputStream dis) throws IOException {
        forceUpdate = dis.readByte();
        noHref = dis.readByte();
        mode = dis.readByte();
        contentLength = dis.readInt();
        lastModified = dis.readLong();
        expirationDate = dis.readLong();
        
        File basePathFile = new File(basePath);
        // A missing content file marks the entry incomplete, and reading stops before the URL is
        // loaded, so findEntry will skip this entry.
        if (!basePathFile.exists()) {
            setIncomplete(1);
        }
        if (getIncomplete() == 1) {
            raf.close();
            return;
        }
        contentOffset = dis.readLong();
        gzipped = (dis.readByte() == 1);
        extraLength = dis.readInt();
        requestHeaderLength = dis.readInt();
        responseHeaderLength = dis.readInt();
        flagCount = dis.readInt();
        responseTime = dis.readLong();
        requestTime = dis.readLong();
        scheme = dis.readByte();
        trailerCount = dis.readInt();
        keyLength = dis.readInt();
        redirect = (dis.readByte() == 1);
        deleted = (dis.readByte() == 1);
        varyCount = dis.readInt();
        varyLength = dis.readInt();
        stale = (dis.readByte() == 1);
        lastValidated = dis.readLong();
        checksum = dis.readInt();
        dis.close();
        if (extraLength > 0) {
            byte[] buffer = new byte[extraLength];
            // Reads from the file position left by loadHeader, which is after the fixed header
            // region.
            raf.read(buffer);
            DataInputStream extraDis = new DataInputStream(new ByteArrayInputStream(buffer));
            setVersion(extraDis.readUTF());
            url = extraDis.readUTF();
            namespaceId = extraDis.readUTF();
            extraData = extraDis.readUTF();
        }
    }
  
    /**
     * Reusable only when both the busy and incomplete flags read as 0.
     */
    private boolean isReusable() {
        return (busy == 0) && (getIncomplete() == 0);
    }
    
    public String getUrl() {
        return url;
    }
    
    /**
     * Normalises an empty version string to null, so toString prints "null" for both cases.
     */
    void setVersion(String version) {
        if ((version == null) || version.equals("")) {
            this.version = null;
        } else {
            this.version = version;
        }
    }
    
    /**
     * Opens the index in read-write mode and overwrites its header. A PrivilegedActionException is
     * unwrapped so that callers see the underlying IOException.
     */
    public void updateHeader() throws IOException {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IOException {
                    RandomAccessFile raf = null;
                    try {
                        raf = openFile("rw", false);
                        writeHeader(raf);
                    } finally {
                        if (raf != null) {
                            raf.close();
                        }
                    }
                    return null;
                }
            });
        } catch (PrivilegedActionException pae) {
            printError(pae);
            if (pae.getException() instanceof IOException) {
                throw (IOException) pae.getException();
            }
        }
    }
    
    /**
     * Seeks to offset 0 so that only the fixed header region is replaced, and bytes after it, such
     * as the extra block, stay as they were.
     */
    private void writeHeader(RandomAccessFile raf) throws IOException {
        log("Updating header");
        if (raf != null) {
            log("Updating header: seek 0");
            raf.seek(0);
            raf.write(buildHeaderBytes());
            log("Updating header: pos after header write="+raf.getFilePointer());
        }        
    }

    /**
     * Always writes the same field layout, whatever cacheVersion holds. The fields take 102 bytes,
     * so 26 zero bytes are appended to reach 128.
     */
    private byte[] buildHeaderBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(busy);
        dos.writeByte(getIncomplete());
        dos.writeInt(getCacheVersion());
        dos.writeByte(forceUpdate);
        dos.writeByte(noHref);
        dos.writeByte(mode);
        dos.writeInt(contentLength);
        dos.writeLong(lastModified);
        dos.writeLong(expirationDate);
        
        dos.writeLong(contentOffset);
        dos.writeByte(gzipped ? 1 : 0);
        dos.writeInt(extraLength);
        dos.writeInt(requestHeaderLength);
        dos.writeInt(responseHeaderLength);
        dos.writeInt(flagCount);
        dos.writeLong(responseTime);
        dos.writeLong(requestTime);
        dos.writeByte(scheme);
        dos.writeInt(trailerCount);
        dos.writeInt(keyLength);
        dos.writeByte(redirect ? 1 : 0);
        dos.writeByte(deleted ? 1 : 0);
        dos.writeInt(varyCount);
        dos.writeInt(varyLength);
        dos.writeByte(stale ? 1 : 0);
        dos.writeLong(lastValidated);
        dos.writeInt(checksum);
        dos.flush();
        
        if (baos.size() < 128) {
            // pad missing bytes with zeros
            dos.write(new byte[128-baos.size()]);
        }
        
        dos.close();
        return baos.toByteArray();
    }

	private void log(String msg) {
		if (log != null) {
	       logTo(log,msg);
		}
	}

	/**
	 * Static so the lookup helpers can log to a stream without an instance; a null stream makes
	 * logging a no-op.
	 */
	private static void logTo(PrintStream err, String msg) {
		if (err != null) {
	       err.println(msg);
		}
	}

    public String toString() {
        StringBuffer text = new StringBuffer();
        text.append("URL: "+url+"\n");
        text.append("incomplete: "+getIncomplete()+"\n");
        text.append("busy: "+busy+"\n");
        text.append("cache version: "+getCacheVersion()+"\n");
        text.append("force update: "+forceUpdate+"\n");
        text.append("no href: "+noHref+"\n");
        text.append("contentLength: "+contentLength+"\n");
        // lastModified is taken as milliseconds since the epoch to render the date.
        text.append("lastModified: "+lastModified+" ["+(new Date(lastModified)).toString()+"]\n");
        text.append("expirationDate: "+expirationDate+"\n");
        text.append("version: "+version+"\n");
        text.append("NamespaceID: "+namespaceId+"\n");
        
        return text.toString();
    }
    
    /* ====== static methods ====== */
    
    private static File[] listBucketFiles(final File cacheDir, URL url, final int maxSubdirs, PrintStream err) {
    	// Hashes the query-free URL into a key, picks its bucket directory, and lists the .idx
    	// files whose names begin with the key. listFiles gives null when the bucket directory is
    	// missing.
    	String key = keyPrefix(url);
    	logTo(err, "Determined key as "+key);
        final int bucket = parseBucket(key, maxSubdirs);
        final File bucketDir = new File(cacheDir.getPath() + File.separator + bucket);
        logTo(err, "Determined bucket dir as "+bucketDir);
    	return (File[]) AccessController.doPrivileged(new PrivilegedAction() {
    		public Object run() {
    			return bucketDir.listFiles(new FileFilter() {
    				public boolean accept(File file) {
    					String name = file.getName();
    					return ((name.startsWith(key)) && name.endsWith(indexSuffix));
    				} 
    			});
    		}
    	});
    }
    
    /** Returns the bucket number out of a cache key */
    public static int parseBucket(String cacheKey, int maxSubDirs) {
        // Drops the trailing "-", parses the rest as hex and masks it with maxSubDirs - 1, which
        // is a modulo only when maxSubDirs is a power of two. For example, "7fffffff-" with 16
        // subdirectories gives 0x7fffffff & 15 = 15.
        return Integer.valueOf(cacheKey.substring(0, cacheKey.length() - 1), 16).intValue() & (maxSubDirs - 1);
    }
    
    /**
     * Builds the key as the non-negative hex hash followed by "-"; URLs that differ only in their
     * query share one prefix and one bucket.
     */
    protected static String keyPrefix(URL url) {
        // Make the hash non-negative
        int hash = hash(stripQuery(url));
        if (hash < 0) {
            // Adds 2^31 to a negative hash, wrapping it into the non-negative range. For example,
            // -1 becomes 2147483647, or "7fffffff", which stays within Integer's range for
            // parseBucket.
            hash = hash - Integer.MIN_VALUE;
        }
        String end = Integer.toString(hash, 16);
        return end + "-";
    }

    private static String stripQuery(URL url) {
    	String cut = url.toString();
    	int queryIndex = cut.indexOf('?');
        if (queryIndex > -1) {
        	return cut.substring(0, queryIndex);
        } else {
        	return cut;
        }
    }
    
    public static CacheEntry lookup(final URL url, final String namespaceId, File cacheDir, final int maxSubdirs, PrintStream err) {
    	// A null cache directory means there is nothing to search, so the result is null.
    	if (cacheDir == null) return null;
    	logTo(err, "Using subdir count of "+maxSubdirs);
        final File[] files = listBucketFiles(cacheDir, url, maxSubdirs, err);
        return findEntry(files, url, namespaceId, err);
    }
    
    /**
     * Scans the files in listing order, and constructing each CacheEntry loads its header, with
     * the side effects of invalidation. The search stops at the first entry that is valid,
     * complete, and whose stored URL matches exactly, including any query. It returns null if none
     * match or if the list is null.
     */
    private static CacheEntry findEntry(File[] files, URL url,
			String namespaceId, PrintStream err) {
    	CacheEntry result = null;
    	if (files != null) {
    		for (int i=0;i<files.length;i++) {
    			logTo(err, "Examining file: "+files[i]);
    			
    			CacheEntry entry = new CacheEntry(files[i], err);
    			if (entry.isValid()) {
    				if (entry.getIncomplete() == 0) {
        				logTo(err, "Got URL: "+entry.getUrl());
        				if (entry.getUrl().equals(url.toString())) {
        					logTo(err, "Got HIT");
        					result = entry;
        					break;
        				}
    				} else {
    					logTo(err, "Ignoring - already incomplete");
    				}
    			} else {
    				logTo(err, "Unable to process "+files[i]+" due to unrecognised version: "+entry.getCacheVersion());
    			}
    		}
    	} else {
    		logTo(err, "No files to examine");
    	}
    	return result;
    	
	}

    /**
	 * Return a bit-mixed hash for a given string, based on its hash code.
	 */
	protected static int hash(String s) {
		// Mixes the bits of String.hashCode with shifts and adds so that nearby hash codes spread
		// more widely before bucketing; the result may be negative.
		int h = s.toString().hashCode();
		h += ~(h << 9);
		h ^= (h >>> 14);
		h += (h << 4);
		h ^= (h >>> 10);
		return h;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getIncomplete() {
		return incomplete;
	}

	public void setIncomplete(int incomplete) {
		this.incomplete = incomplete;
	}

	public int getCacheVersion() {
		return cacheVersion;
	}

	public void setCacheVersion(int cacheVersion) {
		this.cacheVersion = cacheVersion;
	}
	
}
