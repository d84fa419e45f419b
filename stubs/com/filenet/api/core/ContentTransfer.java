/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** One content element: bytes with a retrieval name and a content type. */
public class ContentTransfer {
    private byte[] content;
    private String retrievalName;
    private String contentType;

    /** Reads the whole stream; the bytes become the content. */
    public void setCaptureSource(InputStream source) {
        try {
            content = source.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream accessContentStream() {
        return new ByteArrayInputStream(content == null ? new byte[0] : content);
    }

    public void set_RetrievalName(String name) {
        this.retrievalName = name;
    }

    public void set_ContentType(String type) {
        this.contentType = type;
    }
}
