package valritor.util;

/**
 * Product and edition data for OEM branding. The tree holds no branding texts and no table of
 * products, editions or jar names, so the name getters return null (callers then keep the names
 * they already have) and numbers are taken as given.
 */
public abstract class ProductInfo{

	public static final String getCompanyName(){
		return null;
	}

	public static final String getProductName(int productId, int edition){
		return null;
	}

	public static final String getArchiveName(int productId, int edition){
		return null;
	}

	public static final String getProductUrl(){
		return null;
	}

	public static final String getSupportEmail(){
		return null;
	}

	/**
	 * Jar of the security dialog for a version; null as no jar names are known.
	 */
	public static final String getJarName(int version){
		return null;
	}

	/**
	 * Every security dialog version counts as supported while the dialog is enabled.
	 */
	public static final boolean isSupported(boolean enabled, int version){
		return enabled;
	}

	/**
	 * Matching a value to an edition needs the edition table, which the tree lacks: no edition
	 * matches.
	 */
	public static final boolean matches(boolean valid, int edition){
		return false;
	}

	public static final int getSystem(int system){
		return system;
	}

	public static final int getEdition(int edition){
		return edition;
	}
}
