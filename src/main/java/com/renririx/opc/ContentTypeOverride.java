/*
 * Pairs a package part name with its overriding content type, as read by ContentTypes.
 */
package com.renririx.opc;

public class ContentTypeOverride {
	private String partName;
	private String contentType;
	
	public ContentTypeOverride(String partName, String contentType) {
		this.partName = partName;
		this.contentType = contentType;
	}

}
