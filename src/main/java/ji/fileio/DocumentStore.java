package ji.fileio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import license.info.ModuleInfo;
import license.info.ModuleInfoImpl;

import ji.v1event.CompletionListener;
import valritor.logging.jiLogManager;
import valritor.util.Decoder;
import valritor.util.DecoderException;

/**
 * The licence store. It reads the licence file named to it, in the resource folder or at the
 * resource URL, or as named when there is no resource path. The file's content is encoded and
 * goes through Decoder, which decodes nothing, and no reader of a decoded licence exists here:
 * so the store never holds a licence, and every licence member answers as unlicensed. The
 * modules the licence code knows are all reported, none of them used.
 */
public class DocumentStore implements ConfigService
{
    private String licenceFile;
    private String resourcePath;
    private String context = null;
    private String status = "not read";

    /**
     * @param shared no caller shows what it changes, and it changes nothing here.
     */
    public DocumentStore(String licenceFile, String resourcePath, boolean shared)
    {
        this.licenceFile = licenceFile;
        this.resourcePath = resourcePath;
    }

    private DocumentStore(DocumentStore store, String context)
    {
        this.licenceFile = store.licenceFile;
        this.resourcePath = store.resourcePath;
        this.status = store.status;
        this.context = context;
    }

    /**
     * Reads the licence file for the viewer called context.
     *
     * @param listener both callers pass none, and none is told.
     * @param wait both callers pass true: the file is read before the call returns.
     */
    public void open(String context, CompletionListener listener, boolean wait)
    {
        this.context = context;
        try {
            byte[] data = readLicenceFile();
            if (data == null) {
                status = licenceFile + " not found";
            }
            else {
                Decoder.decode(data, licenceFile, null, context);
                status = licenceFile + " decoded to a form not read here";
            }
        }
        catch (DecoderException e) {
            status = e.getMessage();
        }
        catch (IOException e) {
            status = licenceFile + ": " + e;
        }

        if (jiLogManager.isTrace(11))
            jiLogManager.logText(context, "No licence: " + status);
    }

    /**
     * @return the licence file's bytes, or null when there is no such file.
     */
    private byte[] readLicenceFile() throws IOException
    {
        if (licenceFile == null)
            return null;

        if (resourcePath != null && resourcePath.indexOf(':') > 1) {
            URL url;
            try {
                String base = resourcePath.endsWith("/") ? resourcePath : resourcePath + "/";
                url = new URL(new URL(base), licenceFile);
            }
            catch (MalformedURLException e) {
                url = null;
            }
            if (url != null) {
                try (InputStream in = url.openStream()) {
                    return in.readAllBytes();
                }
                catch (java.io.FileNotFoundException e) {
                    return null;
                }
            }
        }

        File file = (resourcePath == null) ? new File(licenceFile) : new File(resourcePath, licenceFile);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * @return a view of this store for the viewer called context.
     */
    public DocumentStore forContext(String context)
    {
        return new DocumentStore(this, context);
    }

    // --- the licence: none is held

    public String getNumber()
    {
        return null;
    }

    public boolean isTrial()
    {
        return false;
    }

    public String getStart(String name)
    {
        return null;
    }

    public String getEnd(String name)
    {
        return null;
    }

    public int getType()
    {
        return 0;
    }

    public String getCountry()
    {
        return null;
    }

    public String getCompany()
    {
        return null;
    }

    public String getContact()
    {
        return null;
    }

    public String getRCompany()
    {
        return null;
    }

    public String getRProduct()
    {
        return null;
    }

    public String getREmail()
    {
        return null;
    }

    public String getRSite()
    {
        return null;
    }

    public String getRCert()
    {
        return null;
    }

    public String getLicenseDescription()
    {
        return null;
    }

    /** The key the brand image is read with: none without a licence. */
    public String getPrimaryKey()
    {
        return null;
    }

    /** The key the placeholder image is read with: none without a licence. */
    public String getSecondaryKey()
    {
        return null;
    }

    /**
     * @return every module name the licence code knows.
     */
    public String[] getModuleNames()
    {
        return (String[]) ModuleInfo.moduleNames.clone();
    }

    /**
     * @return the module, not used, or null for a name the licence code does not know.
     */
    public ModuleInfo getInfo(String moduleName)
    {
        for (int i = 0; i < ModuleInfo.moduleNames.length; i++) {
            if (ModuleInfo.moduleNames[i].equals(moduleName))
                return new ModuleInfoImpl(moduleName);
        }
        return null;
    }
}
