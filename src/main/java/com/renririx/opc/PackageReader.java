/*
 * Gives access to the entries of a zip package read from any input stream. The constructor makes
 * the data rewindable, buffering it in memory when the stream cannot mark, and marks the start. If
 * the first two bytes match, it caches every .xml and .rels entry as a byte array. getEntryStream
 * serves cached entries as fresh in-memory streams and finds any other entry by rewinding and
 * rescanning the archive; lookups share one positioned stream.
 */
package com.renririx.opc;

import com.renririx.io.CloseGuardInputStream;
import com.renririx.io.StreamCopier;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageReader {
	
	private InputStream zipStream;
	
	private static final String[] relevantExtensions = new String[] {
		"xml", "rels"
	};
	
	private Hashtable entries = new Hashtable();
	
	private int totalSize = 0;
	
	public PackageReader(InputStream in) {
		// A null input fails inside StreamCopier, the exception is swallowed and the package is
		// read from an empty array.
		if(in==null || !in.markSupported()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				StreamCopier.copy(in, baos);
			}
			catch(Exception e) {
			}
			zipStream = new ByteArrayInputStream(baos.toByteArray());
		}
		else {
			// Closing a stream handed out by this reader then closes only the guard, not the
			// caller's stream.
			zipStream = new CloseGuardInputStream(in, false);
		}
		try {
			zipStream.mark(Integer.MAX_VALUE);
			// zip archives start with "PK"
			if(zipStream.read()==80 && zipStream.read() == 75) {
				zipStream.reset();
				loadEntries();
				zipStream.reset();
				return;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			
			return;
		}
	}
	
	public synchronized InputStream getEntryStream(String fileName) {
		if(zipStream==null) {
			return null;
		}
		if(entries.containsKey(fileName)) {
			return new ByteArrayInputStream((byte[])entries.get(fileName));
		}
		else {
			return findEntryStream(fileName);
		}
	}
	
	private InputStream findEntryStream(String fileName) {
		if (fileName == null || fileName.trim().equals("")) {
			return null;
		}
		
		try {
			zipStream.reset();
			ZipInputStream zin = new ZipInputStream(zipStream);
			ZipEntry entry = null;
			while((entry = zin.getNextEntry())!=null) {
				if(entry.getName().equals(fileName)) {
					// The returned stream reads from the shared package stream, so it must be
					// consumed before the next lookup rewinds it.
					return new BufferedInputStream(zin);
				}
				zin.closeEntry();
			}
			return null;
		}
		catch(Exception e) {
			return null;
		}
	}
	
	private void loadEntries() {
		try {
			zipStream.reset();
			ZipInputStream zin = new ZipInputStream(zipStream);
			ZipEntry entry = null;
			while((entry = zin.getNextEntry())!=null) {
				String name = entry.getName();
				if(isRelevantEntry(name)) {
					storeEntry(name, zin);
				}
				zin.closeEntry();
			}
		}
		catch(IOException e) {
		}
	}
	
	private boolean isRelevantEntry(String fileName) {
		for(int i=0;i<relevantExtensions.length;i++) {
			int extPos;
			// Only the text after the last dot counts, compared case-insensitively: "_rels/.rels"
			// and "word/document.xml" match, "media/image1.png" does not.
			if( (extPos = fileName.lastIndexOf('.')) > -1 &&
			    fileName.substring(extPos+1).equalsIgnoreCase(relevantExtensions[i])) {
				return true;
			}
		}
		return false;
	}
	
	private void storeEntry(String fileName, InputStream in) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			StreamCopier.copy(in, data);
			byte[] bytes = data.toByteArray();
			entries.put(fileName, bytes);
			// Running total of cached entry bytes.
			totalSize += bytes.length;
		}
		catch(Exception e) {
		}
	}
}
