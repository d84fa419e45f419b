/*
 * Builds a license summary object from a document store. It copies the store's license number,
 * trial flag, license dates, type, customer and registration fields, then adds one module entry
 * for each module the store reports as used. Each module name is turned into a short code through
 * a fixed table, and only modules that have a code are kept.
 */
package license.info;

import java.util.HashMap;

import ji.fileio.DocumentStore;

public class LicenseDtoFactory {

	/**
	 * Maps module name to a one-character code; names absent here have no code.
	 */
	private static HashMap moduleCodes;
	static {
		moduleCodes = new HashMap();
		moduleCodes.put("annotate", "4");
		moduleCodes.put("htmlview", "2");
		moduleCodes.put("htmltouch", "3");
		moduleCodes.put("pdf", "5");
		moduleCodes.put("cold", "6");
		moduleCodes.put("v3png", "8");
		moduleCodes.put("email", "A");
		moduleCodes.put("msword", "B");
		moduleCodes.put("msexcel", "C");
		moduleCodes.put("mspowerpoint", "D");
		moduleCodes.put("stellent", "E");
		moduleCodes.put("pro", "9");
	}

	public static jiLicDTO create(String path, DocumentStore ds) {

		// Used to track the main info and the modInfo list
		jiLicDTO licDTO = new jiLicDTO(ds.getNumber());

		licDTO.setTrial(ds.isTrial());
		licDTO.setStart(ds.getStart("license"));
		licDTO.setEnd(ds.getEnd("license"));

		licDTO.setType(ds.getType());
		licDTO.setCountry(ds.getCountry());
		licDTO.setCompany(ds.getCompany());
		licDTO.setContact(ds.getContact());
		
		licDTO.setRCompany(ds.getRCompany());
		licDTO.setRProduct(ds.getRProduct());
		licDTO.setREmail(ds.getREmail());
		licDTO.setRSite(ds.getRSite());
		licDTO.setRCert(ds.getRCert());
		licDTO.setLicenseDescription(ds.getLicenseDescription());
		

		String subtype;

		String[] moduleNames = ds.getModuleNames();

		for (int i = 0; i < moduleNames.length; i++) {
			ModuleInfo moduleInfo = ds.getInfo(moduleNames[i]);

			if (moduleInfo == null || !moduleInfo.isUsed())
				continue;

			// A name missing from the table, such as lzw or printAccel, gives a null subtype, so
			// the entry is dropped below because its type is null.
			subtype = (String) moduleCodes.get(moduleInfo.getName());

			LicenseInfoDTO modDTO = new LicenseInfoDTO(subtype, moduleInfo.getEnd());
			if (moduleInfo.isInstalled() == false) {
				modDTO.setNotInstalled();
			}
			
			if (modDTO.getType() != null) licDTO.addModule(modDTO);
		}

		return licDTO;
	}

}
