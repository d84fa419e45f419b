package ji.zip;

import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import app.util.GeneralUtil;
import app.util.MimeTypes;

import valritor.logging.jiLogManager;
import valritor.zip.GzipCodec;

/**
 * Extracts files out of zip archive into the cache.
 */
public class ZipExtractor {

    /**
     * Has one slot per archive entry, at the same index as the entry. Skipped entries leave null.
     * Filled slots hold the lowercased, trimmed entry name, then "<:>", then the cache path.
     */
    String[] extractedPaths = null;

    /**
     * Extracts the entries of a zip file into the cache and returns the path of the first extracted file
     */
    public final String extract(
                                String zipFilename, 
                                Object owner, 
                                String cacheDirectoryPath, 
                                boolean preferFirst, 
                                String filename, 
                                boolean preferHash, 
                                boolean reserved){

        // Returns null when the archive has no entry list or no file entries. When an exception
        // stops the run part way, the first path already extracted is still returned.
        boolean traceWasBlocked = false;
        String extractedPath = null;

        try{
            traceWasBlocked = jiLogManager.blockTrace;
            jiLogManager.blockTrace = true;

            // Get the zip file entries.
            GzipCodec.Entry[] av = GzipCodec.listEntries(zipFilename);

            if(av != null){
                GzipCodec.ArchiveFile zfile = null;
                zfile = new GzipCodec.ArchiveFile(zipFilename, "r"); // read zip
                GzipCodec z = new GzipCodec(cacheDirectoryPath);

                boolean done = false; // for control of preferFirst

                int i = 0;
                extractedPaths = new String[av.length];
                while(!done && i < av.length){

                    // Skip entries without a name
                    String extractedZipEntryName = av[i].name;
                    if(GeneralUtil.isEmpty(extractedZipEntryName)){
                        i++;
                        continue;
                    }

                    // This lowercased, trimmed name is used both for the hash and as the key
                    // stored in extractedPaths.
                    String rawEntryName = GeneralUtil.trim(extractedZipEntryName.toLowerCase());

                    // Skip directory entries
                    if(rawEntryName.endsWith("\\") || rawEntryName.endsWith("/")){
                        i++;
                        continue;
                    }

                    // Fabricate a unique name for each extracted file for storage in the cache
                    CacheDirectory cd = CacheDirectory.getInstance(cacheDirectoryPath);

                    String ps = null;
                    boolean temporary = false;
                    String entryPath;

                    if(preferHash){

                        // The hash depends only on filename and the entry name. For example,
                        // "doc.zip/a.tif" gives the same value on every call.
                        long hash = GeneralUtil.computeHash(filename + "/" + rawEntryName);

                        // Form the destination path
                        entryPath = cd.createHashedPath(
                                                CacheDirectory.getPrefix(), 
                                                temporary, 
                                                hash, 
                                                ps
                                                );
                    }else{

                        // Form the destination path
                        String ct = cd.createTempPath();

                        // Swaps the generated path's extension for the entry's, keeping the
                        // entry's original case.
                        entryPath = GeneralUtil.replace(
                                                        ct, 
                                                        MimeTypes.extractExtension(ct), 
                                                        MimeTypes.extractExtension(av[i].name)
                                                        );
                    }

                    // The first extracted path is the one returned
                    if(extractedPath == null){
                        extractedPath = entryPath;
                    }

                    // Create a handle for the destination
                    FileHandle output = new FileHandle(entryPath, true, false, 0, temporary, cacheDirectoryPath);

                    // Extract
                    DelegatingOutputStream out = new DelegatingOutputStream(output);
                    // The stream is closed before its handle.
                    try{
                        z.extract(zfile, av[i], out);
                    }finally{
                        try{
                            out.close();
                        }finally{
                            output.close();
                        }
                    }

                    extractedPaths[i] = rawEntryName + "<:>" + entryPath;

                    // Stop after the first entry unless all entries are wanted
                    if(!preferFirst){
                        // When preferFirst is false, the method returns after the first file
                        // entry. The finally block still restores the trace flag.
                        return extractedPath;
                    }
                    i++;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            jiLogManager.blockTrace = traceWasBlocked;
        }

        return extractedPath;
    }

    public final String[] getExtractedPaths(){
        return extractedPaths;
    }
}
