/*
 * Carries the summary of one license: number, description, dates, type, trial flag, customer and
 * registration fields, and a list of module entries. Every setter except setLicenseDescription is
 * package-private, so these fields are filled from within this package, as the factory there does,
 * while other code sees only getters. The number is fixed by the constructor.
 */
package license.info;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ObjectDumper;

public class jiLicDTO {

	private String num;
	private String licDesc;
	private String start;
	private String end;
	/**
	 * Stays 0 until setType is called; the factory copies it from the store.
	 */
	private int type;
	private boolean trial;
	private boolean support;
	/**
	 * Holds LicenseInfoDTO entries in the order addModule receives them.
	 */
	private ArrayList modules;

	private String contact;
	private String company;
	private String country;
	
	private String rProduct;
	private String rCompany;
	private String rEmail;
	private String rSite;
	private String rCert;
	


	public jiLicDTO(String num) {
		super();

		this.num = num;

		// Starts empty, so getModInf returns a zero-length array until addModule is called.
		modules = new ArrayList();
	}

	void setStart(String start) {
		this.start = start;
	}

	public String getStart() {
		return start;
	}

	void setEnd(String end) {
		this.end = end;
	}

	public String getEnd() {
		return this.end;
	}

	void setType(int type) {
		this.type = type;
	}

	public String getNum() {
		return this.num;
	}

	public void setLicenseDescription(String licDesc){
		this.licDesc = licDesc;
	}

	public String getLicDesc(){
		return this.licDesc;
	}

	/**
	 * Returns a new array sized to the list, so changing the array leaves the stored list as it
	 * is, although the entries themselves are shared.
	 */
	public LicenseInfoDTO[] getModInf(){
		return (LicenseInfoDTO[])this.modules.toArray(new LicenseInfoDTO[this.modules.size()]);
	}

	public boolean isTrial() {
		return this.trial;
	}
	
	void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return this.company;
	}

	void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return this.country;
	}

	public boolean isSupport() {
		return this.support;
	}

	public void addModule(LicenseInfoDTO modDTO) {
		modules.add(modDTO);
	}

	void setTrial(boolean trial) {
		this.trial = trial;
	}

	public String getContact() {
		return this.contact;
	}

	void setContact(String contact) {
		this.contact = contact;
	}
	
	public String getRProduct() {
		return this.rProduct;
	}

	void setRProduct(String rProduct) {
		this.rProduct = rProduct;
	}	
	
	public String getRCompany() {
		return this.rCompany;
	}

	void setRCompany(String rCompany) {
		this.rCompany = rCompany;
	}	
	
	public String getREmail() {
		return this.rEmail;
	}

	void setREmail(String rEmail) {
		this.rEmail = rEmail;
	}	

	public String getRSite() {
		return this.rSite;
	}

	void setRSite(String rSite) {
		this.rSite = rSite;
	}	
	
	public String getRCert() {
		return this.rCert;
	}

	void setRCert(String rCert) {
		this.rCert = rCert;
	}	
	
	public int getType() {
		return this.type;
	}
	
	@Override
	public String toString(){
	    ObjectDumper od = new ObjectDumper(this, new Class[] { this.getClass(), ModuleInfo.class, ModuleInfo[].class, HashMap.class }, new Class[] { String.class, boolean.class, int.class });
	    return od.dump(false);
	}
}
