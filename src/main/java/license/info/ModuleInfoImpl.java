/*
 * Mutable ModuleInfo filled through setters; a new instance is unused, has no install status, and
 * therefore counts as installed.
 */
package license.info;

/**
 * Holds the license-related data of a single module.
 */
public class ModuleInfoImpl implements ModuleInfo {

	private String name;
	private boolean support;
	private String installStatus;
	private boolean used;
	private String start;
	private String end;
	
	public ModuleInfoImpl(String moduleName) {
		super();

		this.name = moduleName;
		this.installStatus = null;
		this.used = false;
		this.support = false;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getEnd() {
		return end;
	}

	public String getName() {
		return name;
	}

	public void setInstallStatus(String status){
		this.installStatus = status;
	}
	
	/**
	 * Only the exact status n means not installed; null and any other value, including an
	 * upper-case N, count as installed.
	 */
	public boolean isInstalled() {
		return (installStatus == null || "n".equals(installStatus) == false);
	}
}
