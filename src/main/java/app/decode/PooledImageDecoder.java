package app.decode;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.awt.ComponentUtils;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.document.pool.DocumentPoolFactory;
import ji.document.pool.DocumentPoolItem;
import ji.filter.PageOptions;
import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import ji.fileio.StreamUtils;
import ji.logging.jiLogger;
import ji.pool.PoolFilter;
import version.res.ResourceLoader;
import version.res.ResourceLoader2;
import app.util.Environment;
import app.util.GeneralUtil;
import valritor.logging.jiLogManager;

/**
 * create a new image decoder
 */
public class PooledImageDecoder implements jiLogger,PageOptions
{
	private DocumentPoolItem imagePool = null;
	private boolean useHints;
	private String sourceId;
	private DocumentViewer documentSettings;
	private boolean loggingEnabled;
	private String logPrefix;
	
	/**
	 * create a decoder using the profided id and DocumentSetting
	 * @param useHints use tracing hints - valid values: true, false
	 * @param sourceId an id for the source document
	 * @param documentSettings relevant settings required for images
	 * @param setToLog true if we want to log
	 * @param logPrefix a prefix included in all log lines
	 */
	public PooledImageDecoder(boolean useHints,String sourceId,DocumentViewer documentSettings,boolean setToLog,String logPrefix)
	{
		this.useHints = useHints;
		
		this.documentSettings = documentSettings;
		
		this.sourceId = sourceId;
		
		loggingEnabled = setToLog;
		
		this.logPrefix = logPrefix;
	}
	
	/**
	 * decode the image in the stream and return the image
	 * @param imageStream the source file 
	 * @param imageId an id for the image
	 * @param type the image type
	 * @return the image or null if image couldn't decoded/created
	 */
	public BufferedImage decode(InputStream imageStream,int imageId,String type) throws Exception
	{ 
		if(imageStream==null)
			return null;
		
		//test if jpeg2000
		if(type.equals("jp2") && !ResourceLoader2.check(0, sourceId,Environment.getHost(sourceId)))
		{
			log("jpeg2000 decoding is not installed");
			
			//get settings
			boolean spoolImages = documentSettings.isOptionSet(DocumentParameters.USE_PLACEHOLDER);
			
			//create an empty image
			Image img2 = null;

			if(!spoolImages)
			{
				img2 = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
			}
			
			//load an image or create the image
			if(img2==null)
				img2 = ResourceLoader.loadIcon(4, 1, 0, 11, 11,documentSettings,documentSettings,null,sourceId);


			//if image cant be loaded use the failed image
			if(img2==null)
				img2 = ResourceLoader.load(12, this.documentSettings,"failed.png", "vlpro.v1", documentSettings,sourceId);

			
			return ComponentUtils.toBufferedImage2(img2);
		}
		else
		{
			log("requested image="+imageId+", type="+type);
			
			//work out the path elements
			CacheDirectory rootStream = CacheDirectory.getInstance(sourceId);
			
			//create toolkit for image
			if(imagePool==null)
				imagePool = new DocumentPoolItem(GeneralUtil.getApplet(sourceId),
					documentSettings.getApplet(),documentSettings.getDocumentContext(),
					Environment.getUserAgent(),
					rootStream,sourceId,documentSettings, true,this, 
					documentSettings.getErrorFlag());
			
			DocumentPoolFactory.PooledDocument res = null;
			
			try
			{
				res = DocumentPoolFactory.getGlobalPool().acquire(imagePool);
				
				if(res!=null)
				{
					//if true force recordings
					if(useHints)
					{
						res.getDocument().setPropertyFlag(DocumentParameters.TRACE_IMAGES,true);
						res.getDocument().setPropertyFlag(DocumentParameters.CACHE_RESULTS,true);
					}
					
					//get the cache directory of the pooled document
					CacheDirectory streamDetails = res.getIoSource();
										
					//create a hash value to add to filename
					long hash = GeneralUtil.computeHash(documentSettings.getContext().toString());
					
					String imageSource = sourceId.replace('~','-');
					
					//create a unique filename for this object based on current context
					String imageName = "-"+imageSource+"-"+imageId;
					
					//copy the file from stream so we can access later using a file handle
					String newName = streamDetails.createHashedPath(type, true, hash, imageName);
							        
			        //if the file does not exist already then create it
			        if(!new File(newName).exists())
			        {
			        	InputStream inA = imageStream;
			        	
			        	FileHandle outF= new FileHandle(newName, true,false,0,sourceId);
			        	outF.setBuffered(true);
			        	OutputStream out = new DelegatingOutputStream(outF);
			        	
						boolean copied = false;
						try
						{
							StreamUtils.copy(inA, out,10024);
							out.close();
							copied = true;
						}
						finally
						{
							if(!copied)
							{
								//close the output and remove the incomplete file
								try{
									out.close();
								}catch(Exception e2){}
								new File(newName).delete();
							}
						}
						
						log("Image spooled to disc as file: "+newName);
			        }
					
					//work out if we have to open the file
					Object ctx = res.getDocument().getContext();
					
					if(ctx==null || !ctx.equals(newName))
					{
						res.refresh();
						
						log("Open Image in pool Item");
						
						//open the temp image file
						res.loadFile(newName);
					}

					log("Image toolkit created "+res.getDocument());
					
					log("Get rendered image");
					//get the image
					BufferedImage val = res.getBufferedImage();
					log("Image rendered");
					return val;
				}
				
				log("Could not obtain toolkit");
			}
			catch(Exception e)
			{
				jiLogManager.handleException(sourceId, e);
				
				throw e;
			}
			finally
			{				
				//return the object to the pool
				DocumentPoolFactory.getGlobalPool().release(res);
			}
			
			return null;
		}
	}

	
	/**
	 * log a message
	 * @param message the message to log
	 */
	public void log(String message)
	{
		String val = message;
		
		if(!GeneralUtil.isEmpty(logPrefix))
			val = logPrefix+": "+message;
		
		if(loggingEnabled)
			jiLogManager.logText(sourceId, val);
	}
	
	/**
	 * log a message
	 * @param message the message to log
	 */
	public void log(String message,Throwable e)
	{
		
		log(message);
		if(loggingEnabled)
			jiLogManager.logTraceStackTrace(sourceId, e);
	}

	/**
	 * release any resources used
	 */
	public void release()
	{
		//remove image pool from global pool
		if(imagePool!=null)
		{
			DocumentPoolFactory.getGlobalPool().reserveFor((PoolFilter)this.imagePool);
			
			this.imagePool.dispose();
			
			this.imagePool = null;
		}
	}
	
}
