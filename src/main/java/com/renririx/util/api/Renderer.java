/*
 * Every method can throw a checked Exception, so each call needs handling. convert reads a named
 * document stream, and render paints one page index into a Graphics2D at a float scale, given a
 * clip rectangle.
 */
package com.renririx.util.api;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.InputStream;

/**
 * A document renderer: opens a document, paginates it and paints its pages.
 */
public interface Renderer
{
	public int convert(InputStream stream, String name) throws Exception;

	public int render(Graphics2D g, int pageIndex, float scale, Rectangle clip) throws Exception;

	public void close() throws Exception;

	public int blockForPage(int pageIndex) throws Exception;

	public int getPageCount() throws Exception;

	public float getPageWidth(int pageIndex) throws Exception;

	public float getPageHeight(int pageIndex) throws Exception;

	public void setItextMode(boolean value) throws Exception;
}
