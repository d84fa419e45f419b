package com.renririx.util.api;

/**
 * Progress calls that the renderer makes while it opens, paginates and renders a document.
 */
public interface StatusListener
{
	public void docOpenStart();

	public void docOpenEnd();

	public void paginationStart(int page);

	public void paginationEnd(int page);

	public void paginationError(int page, int errorCode);

	public void renderingStart(int page);

	public void renderingEnd(int page);

	public void renderingError(int page, int errorCode);

	public void pageUpdate(int page);
}
