/*
 * Reads the package's [Content_Types].xml through PackageReader and keeps one ContentTypeOverride
 * per Override element.
 */
package com.renririx.opc;

import com.renririx.xml.XmlElement;

import java.io.InputStream;
import java.util.ArrayList;

public class ContentTypes {
	private ArrayList overrides = new ArrayList();
	
	public ContentTypes(PackageReader packageReader) {
		InputStream is = packageReader.getEntryStream("[Content_Types].xml");
		// A missing or unparsable file leaves the override list empty instead of failing.
		if (is == null)
			return;
		XmlElement rootElement = XmlElement.parse(is);
		if (rootElement == null)
			return;
		XmlElement[] entries = rootElement.getChildren(
				"http://schemas.openxmlformats.org/package/2006/content-types",
				"Override");

		for (int i = 0; i < entries.length; i++) {
			String partName = entries[i].getAttribute(null, "PartName", true);
			String contentType = entries[i].getAttribute(null, "ContentType",
					true);

			overrides.add(new ContentTypeOverride(partName, contentType));
		}
	}
}
