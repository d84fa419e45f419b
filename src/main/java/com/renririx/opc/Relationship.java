/*
 * Holds one package relationship and resolves its target against the directory of the part that
 * declares it.
 */
package com.renririx.opc;

public class Relationship {
	private String id = null;
	private String type = null;
	private String target = null;
	private String baseDir = null;

	public Relationship(String id, String type, String target, String baseDir) {
		this.id = id;
		this.type = type;
		this.target = target;
		this.baseDir = baseDir;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getFullTarget() {
		// Each leading "../" drops the last segment of baseDir and three characters of target:
		// baseDir "ppt/slides" with "../media/a.png" gives "ppt/media/a.png". The fields are
		// rewritten, so later calls return the same result.
		while (target.indexOf("..") == 0) {
			if (baseDir.lastIndexOf("/") != -1) {
				baseDir = baseDir.substring(0, baseDir.lastIndexOf("/"));
			}
			target = target.substring(3);
		}
		return baseDir + "/" + target;
	}
}
