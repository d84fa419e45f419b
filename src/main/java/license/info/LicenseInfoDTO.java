/*
 * Holds one licensed module's code and end date; a blank end date is stored as null, and the
 * status stays null unless setNotInstalled sets it to n.
 */
package license.info;

import app.util.GeneralUtil;

public class LicenseInfoDTO {

	protected String type;
	protected String end;

	protected String status;

	LicenseInfoDTO(String subtype, String end) {
		super();

		this.type = subtype;
		if (GeneralUtil.isEmpty(end)) this.end = null;
		else this.end = end;
		this.status = null;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getEnd() {
		return this.end;
	}
	
	public void setNotInstalled() {
		this.status = "n";
	}
	
	public String isInstalled() {
		return this.status;
	}
}
