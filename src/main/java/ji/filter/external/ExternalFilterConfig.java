/*
 * Supplies an ExternalFilter with its name, decoder class, libraries to install, resolution,
 * per-band memory budget and page options, and is released along with the filter.
 */
package ji.filter.external;

import ji.filter.PageOptions;

public interface ExternalFilterConfig
{
	public String getName();

	public String[] getLibraryNames();

	public int getLibraryOptions();

	public String getDirectory();

	public String getDecoderClass();

	public boolean supportsType(String type);
	
	public boolean isRenderable();
	
	public String getDecoderOptions();

	public boolean isAvailable();
	
	public int getResolution();

	public void setResolution(int resolution);

	public int getMaxMemory();

	public PageOptions getFilterConfig();
	
	public void release();
}
