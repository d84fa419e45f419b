package ji.filter.external;

import app.document.DocumentParameters;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import ji.fileio.CacheDirectory;
import ji.filter.PageOptions;

/**
 * The configuration of the plug-in PDF decoder that ExternalFilter drives: the decoder class is
 * found on the class path (no library is downloaded), it is switched on by javaPdfDecoderEnabled
 * and it renders in bands of at most JavaPdfMaxDibBandMemory bytes.
 */
public class PdfDecoderConfig implements ExternalFilterConfig
{
	/** The class of the plug-in decoder. */
	public static final String DECODER_CLASS = "ji.filter.pdf.PdfBoxDecoder";

	private final String lock;

	private int resolution = GeneralUtil.defaultPdfResolution;

	public PdfDecoderConfig(String lock)
	{
		this.lock = lock;
	}

	public String getName()
	{	return "jiFilterPDF";
	}

	/** None: the decoder is on the class path. */
	public String[] getLibraryNames()
	{	return null;
	}

	public int getLibraryOptions()
	{	return 0;
	}

	public String getDirectory()
	{	return CacheDirectory.getInstance(lock).getPath();
	}

	public String getDecoderClass()
	{	return DECODER_CLASS;
	}

	public boolean supportsType(String type)
	{	return "application/pdf".equals(type) || "pdf".equalsIgnoreCase(type);
	}

	public boolean isRenderable()
	{	return true;
	}

	public String getDecoderOptions()
	{	return null;
	}

	public boolean isAvailable()
	{	return ConfigStore.getBoolean(DocumentParameters.javaPdfDecoderEnabled, lock);
	}

	public int getResolution()
	{	return resolution;
	}

	public void setResolution(int resolution)
	{	this.resolution = resolution;
	}

	public int getMaxMemory()
	{	return ConfigStore.getInt(DocumentParameters.JavaPdfMaxDibBandMemory, lock);
	}

	/** The decoder decodes the images it embeds itself. */
	public PageOptions getFilterConfig()
	{	return null;
	}

	public void release()
	{
	}
}
