/*
 * Loads a .rels part from a PackageReader and indexes its Relationship elements by Id, giving each
 * the directory that owns the rels file so that targets resolve against it. A missing or
 * unparsable rels part leaves the map empty and the source path null.
 */
package com.renririx.opc;

import com.renririx.xml.XmlElement;

import java.io.InputStream;
import java.util.HashMap;

public class RelationshipManager {
	
	private final HashMap relationships = new HashMap();
	private String sourcePath;
	
	public RelationshipManager(final PackageReader pr, final String relsFileName) {
		if(pr==null) {
			throw new NullPointerException("RelationshipManager() constructor(PackageReader,String):  PackageReader is null");			
		}else if(relsFileName==null || relsFileName.trim().equals("")) {
			throw new NullPointerException("RelationshipManager() constructor(PackageReader,String):  String is null or empty");
		}
		String baseDir = "";

		// "word/_rels/document.xml.rels" gives base "word"; the root "_rels/.rels" has no slash
		// before "_rels", so the base stays "" and targets resolve to "/" plus the target.
		if (relsFileName.lastIndexOf("/_rels/") > 0) {
			baseDir = relsFileName.substring(0, relsFileName
					.lastIndexOf("/_rels/"));
		}

		final InputStream is = pr.getEntryStream(relsFileName);
		if (is == null) {
			return;
		}

		XmlElement rootElement = XmlElement.parse(is);
		if (rootElement == null) {
			return;
		}

		XmlElement[] relElements = rootElement.getChildren(
						"http://schemas.openxmlformats.org/package/2006/relationships",
						"Relationship");

		for (int i = 0; i < relElements.length; i++) {
			String id, type, target;

			id = relElements[i].getAttribute(null, "Id", true);
			type = relElements[i].getAttribute(null, "Type", true);
			target = relElements[i].getAttribute(null, "Target", true);
						
			final Relationship r = new Relationship(id, type, target, baseDir);
			// A duplicate Id replaces the earlier relationship.
			relationships.put(id, r);
		}
		this.sourcePath = relsFileName;
	}

	public Relationship getRelationship(final String id) {
		if(!relationships.containsKey(id)) {
			return null;
		}else{
			return (Relationship) relationships.get(id);
		}
	}

	public Relationship[] getRelationships() {
		// The order follows the HashMap, not the file.
		return (Relationship[])relationships.values().toArray(new Relationship[]{});
	}

	public String getSourcePath() {
		return sourcePath;
	}
}
