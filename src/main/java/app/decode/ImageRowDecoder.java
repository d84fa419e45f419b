package app.decode;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.ImageSource;
import app.image.PageImage;
import app.image.RowFilter;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.fileio.ReversingStream;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

/**
 * reads a row of data from a page and creates an image
 */
public class ImageRowDecoder
{    
	private int lastRow = 0,bufferSize=2048,bitOffset=0,depth,numPasses=0,sourceLength=0;

    /**
     * controls aborting the current process
     */
    private SyncBoolean abortFlag;
	
    private Event2 progressEvent;
    
    /**
     * reads from the input file
     */
    private ReversingStream input;

    /**
     * current position in the input
     */
     private int sourcePosition;
    
    /**
     * number of render passes required to generate the image
     */
    private int renderPasses;
    
    /**
     * use to write the image data
     */
    private RowFilter rowWriter;
    
    private int currentRow;
    
    /**
     * store the sourcePixels in the BufferedImage
     */
    private ImageSource destImage;
    
    /**
	 * store the image being drawn
	 */
	private PageImage image;
	
	/**
	 * notify on progress
	 */
	private CompletionListener listener;
	
	/**
	 * set to true if partially decoded image stored on disk for flushing to
	 * buffer
	 */
	private boolean diskCacheActive = false;

	private String streamReference;
	
	private Object imageId;
	
	private int blockSize;
	
	/**
	 * colors in one row for color maps
	 */
	private int[] colors; 
	
	/**
	 * signal a running decode to stop
	 */
	public final void deleteImageFile() 
	{
		if(Environment.isSupported())
			abortFlag.setValue(true);
	}
	
	public final void prepareForNewImage(CompletionListener listener, PageImage image, ImageSource imageBuffer,CacheDirectory cacheRoot,Object id,String streamRef) throws Exception
	{
		//set position in source
		sourcePosition = 0;
		
		rowWriter.open(id,image,cacheRoot,streamRef);
		
		/**
		 * number of render passes required to generate the image
		 */
		renderPasses = 0;
		
		this.imageId = id;
		this.streamReference = streamRef;

		//store image
		this.image = image;
		
		this.listener = listener;
		
		this.destImage= imageBuffer;
		
		this.blockSize = 10*image.getBlockHeight();
	}
	
	public final void finishNewImage() 
	{
		/**
		 * write final sourcePixels
		 */
		rowWriter.close(imageId,image,listener, destImage,diskCacheActive,streamReference);
		
		imageId =null;
		image = null;
		listener = null;
		destImage = null;
		diskCacheActive = false;
		colors = null;
	}

	/**
	 * creates a new decoder
	 */
	public ImageRowDecoder()
	{
		abortFlag = new SyncBoolean(ConfigStore.isSupportedPlatform());
		
		input = null;
        
		progressEvent = null;
		
		 sourcePosition = 0;
		    
		    renderPasses = 0;
		    
		    /**
		     * use to write the image data
		     */
		    rowWriter = new RowFilter();
		    
		    currentRow = 0;
		    
		    /**
		     * store the sourcePixels in the BufferedImage
		     */
		    destImage = null;
		    
		    /**
			 * store the image being drawn
			 */
			image = null;
			
			/**
			 * notify on progress
			 */
			listener = null;
	}

	/**
	 * decode rows passed. Returns the number of rows decoded.
	 */
	public final int decodeRows( FileHandle scanner, CompletionListener listener,
	int rowLength, int bytesPerRow,int pageHeight, PageImage imageData, 
	int jpedOffset,int startRow,ImageSource imageBuffer, DocumentViewer documentSID, int colorMode,int createdInType)
	throws Exception
	{
		this.input  = new ReversingStream(scanner,createdInType);
		
		//number of rows decoded in this call
		int rowIndex = 0;
		
		int blockHeight = Math.max(pageHeight/15,16);
		blockHeight = Math.min(blockHeight,pageHeight);
		
		abortFlag.setValue(false);
		
		short[] currentRowSamples = null;
		
		//first row after the rows currently held in the buffer
		int blockNumber = 0;
		
		int progressWindow=0;
		
		try
		{
			if(listener!=null)
				progressEvent = new Event2(this,4,"");
			
			/***************************************************************
			 * reset image information 
			 **************************************************************/
			imageData.prepare();
			imageData.getBlockHeight();
			
			currentRow = 0;

			//store length for reading file
			this.sourceLength = rowLength;
			
	        //reset variables
			bitOffset = 0;
	        
	        lastRow = 0;

	        depth = imageData.bitsPerPixel;
	        int color = imageData.colorMode;
	        		
	        numPasses = 0;
	        
	        //required for subsampling
	        if(imageData.pixelHeight>0)
	        {
	        	pageHeight = imageData.pixelHeight;
	        	bytesPerRow = imageData.pixelWidth;
	        }
			
	        /***************************************************************
	         * pass parameters down to decoding classes and component 
	         **************************************************************/
	        rowWriter.startBlock(imageData,renderPasses);
	        
	        //move the current position of the input source to the position
			//required
			input.seek((long)jpedOffset);
			
	        if(depth==4)
	        {
	        	//get access to data array
	        	byte[] writer = imageBuffer.getPixelData();
	        	
				byte[] arrayHolder=new byte[rowLength];
				
				//now read in data
				int read = input.read(writer,sourcePosition,rowLength);
				
				//store length so we know where to update array in writer
				int lengthVal = sourcePosition+read;
				if(documentSID.isOptionSet(DocumentParameters.INVERT_IMAGES))
				{
					if(colorMode ==1 && (imageBuffer==null || imageBuffer.getColorMap()==null))
					{
						for(int inv = sourcePosition;inv<lengthVal;inv++)
						{
							writer[inv] = (byte)(255-writer[inv]);
						}
					}
				}
				else 
				{
					if(colorMode ==1)
					{
						for(int inv = sourcePosition;inv<lengthVal;inv++)
						{
							writer[inv] = (byte)(255-writer[inv]);
						}
					}
				}
				
				//next data is appended after this
				sourcePosition +=read;
				
				arrayHolder=null;
				
	        	return pageHeight;
			}
			
	        else if(depth==8)
	        {
	        	if(imageBuffer.isBuffered())
	        	{
	        		byte[] writer = imageBuffer.getPixelData();
	        		
	        		int writePtr =startRow*bytesPerRow;
	        		
	        		int read = input.read(writer, writePtr,rowLength);
					
					//store length so we know where to update array in writer
					int lengthVal = writePtr+read;
					
					if(documentSID.isOptionSet(DocumentParameters.INVERT_IMAGES))
					{
						if(colorMode ==1 && (imageBuffer==null || imageBuffer.getColorMap()==null))
						{
							for(int inv = writePtr;inv<lengthVal;inv++)
							{
								writer[inv] = (byte)(255-writer[inv]);
							}
						}
					}
					else 
					{
						if(colorMode ==1)
						{
							for(int inv = writePtr;inv<lengthVal;inv++)
							{
								writer[inv] = (byte)(255-writer[inv]);
							}
						}
					}
					
	        		return pageHeight;
		        }
	        	else
	        	{
		        	int blockSize = 100 * 1024;
		        	if(blockSize>(bytesPerRow*pageHeight))
		        		blockSize = bytesPerRow*pageHeight;
		        	
		        	int numRowsToRead=Math.max(blockSize/bytesPerRow,1);
		        	
		        	//set block size and number of pixels in block
		        	blockSize = numRowsToRead*bytesPerRow;
		        	
		        	int blockCount =0;
		        	
		        	try
	        		{
		        		int len = rowLength,p=0;
		        		
		        		//create buffer to hold returned data
		        		byte[] arrayHolder=new byte[blockSize];
		        		
		        		while(p<len)
		                {
		        			p+= input.read(arrayHolder,0,blockSize);
			                
		        			progressWindow = (100*startRow)/imageBuffer.getTotalRows();
		                    
		        			imageBuffer.setRowBytes(arrayHolder, blockSize, startRow + blockCount+1,startRow + blockCount+numRowsToRead+1, true);
			                
		        			blockCount += numRowsToRead;
			                
		        			if(listener!=null)
							{
								progressEvent.setText(""+(progressWindow+(100*blockCount/imageBuffer.getTotalRows())));
								
								listener.onCompletion(progressEvent);
							}
		                }
	        		}
		        	catch(Exception e)
		        	{
		        		//return what has been decoded so far
		        	}
		              	
		        	return pageHeight;
		        }
	        }
	        else if(depth==16 && color==1)
	        {
	        	//create buffer to hold returned data
				byte[] arrayHolder=new byte[rowLength];
				
				//now read in data
				int read = input.read(arrayHolder,0,rowLength);
				
				int blockSize = 400 * 1024;
				
	        	if(blockSize>(bytesPerRow*pageHeight))
	        		blockSize = bytesPerRow*pageHeight;
	        	
				int numRowsToRead=Math.max(blockSize/bytesPerRow,1);
	        	
	        	//set block size and number of pixels in block
				blockSize = numRowsToRead*bytesPerRow;
				
	        	int [] pix = new int[blockSize];
	        	
				int j=0,blockCount =0,pixels=blockSize;
				
				try
				{
					int col=0;
					
					//use the high byte of each sample as the gray value
					for (int pixPos = 0;pixPos+1<read;pixPos+=2)
					{
						col= arrayHolder[pixPos+1]&0xff;
						
						pix[j++] = 0xff000000 | ((col & 0xff)<<16) |  ((col & 0xff)<<8) | (col & 0xff);
						
						pixels--;
						
						//write this block to the image
						if(pixels==0)
						{
							imageBuffer.writeRows(pix, j, startRow + blockCount+1,startRow + (blockCount+numRowsToRead-1), true);
			            	
			            	blockCount += numRowsToRead;
			            	pixels = pix.length;
			            	j=0;
						}
						
					}
				}
				catch(Exception e)
				{
					//write what has been decoded so far
				}
				
				//write remaining data out (in case we have an uneven size)
				if(j>0)
				{
					imageBuffer.writeRows(pix, j, startRow + blockCount+1,pageHeight-blockCount-1, true);
				}
				
				pix = null;
				
	        	return pageHeight;
	        }
	        else if(depth==24)
	        {
	        	int blockSize = 400 * 1024;
	        	if(blockSize>(bytesPerRow*pageHeight))
	        		blockSize = bytesPerRow*pageHeight;
	        	
				int numRowsToRead=Math.max(blockSize/bytesPerRow,1);
	        	
	        	//set block size and number of pixels in block
				blockSize = numRowsToRead*bytesPerRow;
	        	
	        	int[] samp =new int[blockSize];
				
	        	int j=0,blockCount =0,pixels=samp.length;
	        	
	        	try
				{
					int col=0,p=rowLength;
					
					//create buffer to hold returned data
					byte[] arrayHolder=new byte[3*blockSize];
					
					//read in block
					input.read(arrayHolder,0,blockSize*3);
					
					int arrayPointer = 0;
					
					progressWindow = (100*startRow)/imageBuffer.getTotalRows();
                    
					for (int bytePos = 0;bytePos<p && !abortFlag.getValue();bytePos+=3)
					{
						col = (arrayHolder[arrayPointer]&0xff)<<16 | (arrayHolder[arrayPointer + 1]&0xff)<<8 | (arrayHolder[arrayPointer+2]&0xff)   ;
						
						arrayPointer +=3;
						
						samp[j++] = col|255<<24;
						
						pixels--;
						
						//write this block to the image
						if(pixels==0)
						{
							imageBuffer.writeRows(samp, j, startRow + blockCount+1,startRow + blockCount+numRowsToRead+1, true);
			            	
			            	blockCount += numRowsToRead;
			            	pixels = samp.length;
			            	j=0;
							arrayPointer = 0;
			            	
							//reload 
							input.read(arrayHolder,0,blockSize*3);
							
							if(listener!=null) //give progress
							{
								progressEvent.setText(""+(progressWindow+(100*blockCount)/pageHeight));
								
								listener.onCompletion(progressEvent);
							}
						}
					}
				}
				catch(Exception e)
				{
					//write what has been decoded so far
				}
				
				if(j>0)
				{
					imageBuffer.writeRows(samp, j, startRow + blockCount+1,startRow + pageHeight-blockCount, true);
				}
				
				samp = null;
				
	        	return pageHeight;
	        } 
	        else if(depth==32)
		    {
	        	//create buffer to hold returned data
				byte[] arrayHolder=new byte[rowLength];
				
				//now read in data
				int p = input.read(arrayHolder,0,rowLength);
				
				int blockSize = 400 * 1024;
				
	        	if(blockSize>(bytesPerRow*pageHeight))
	        		blockSize = bytesPerRow*pageHeight;
	        	
				int numRowsToRead=Math.max(blockSize/bytesPerRow,1);
	        	
	        	//set block size and number of pixels in block
				blockSize = numRowsToRead*bytesPerRow;
				
	        	int[] samp =new int[blockSize];
				
	        	int j=0,blockCount =0,pixels=samp.length;
				
				try
				{
					//convert to an array of integers
					if(colorMode >4)
					{
						int len,mapField;
						
						//read in inverted form
						for (int i = 0;i+2<p;i+=4)
						{
							len = 255-(arrayHolder[i+0]&0xff);
							mapField =(len&0xff)<<16;
							len= 255-(arrayHolder[i+1]&0xff);
							mapField +=(len&0xff)<<8;
							len= 255-(arrayHolder[i+2]&0xff);
							mapField +=(len&0xff);
							
							samp[j++] = 0xff000000|mapField;
							
							pixels--;
							
							//write this block to the image
							if(pixels==0)
							{
								//add the block to the raster
								imageBuffer.writeRows(samp, j, startRow + blockCount+1,startRow + (blockCount+numRowsToRead-1), true);
				            	
				            	blockCount += numRowsToRead;
				            	pixels = samp.length;
				            	j=0;
							}
						}
					}
					else //create directly
					{
						for (int i = 0;i+2<p;i+=4)
						{
							samp[j++] = 0xff000000 | (arrayHolder[i+0]&0xff)<<16 | (arrayHolder[i+1]&0xff)<<8 | (arrayHolder[i+2]&0xff);
							
							pixels--;
							
							//write this block to the image
							if(pixels==0)
							{
								//add the block to the raster
								imageBuffer.writeRows(samp, j, startRow + blockCount+1,startRow + (blockCount+numRowsToRead-1), true);
				            	
				            	blockCount += numRowsToRead;
				            	pixels = samp.length;
				            	j=0;
							}
						}
					}
				}
				catch(Exception e)
				{
					//write what has been decoded so far
				}
				
				arrayHolder=null;
				
				//write remaining data out (in case we have an uneven size)
				if(j>0)
				{
					imageBuffer.writeRows(samp, j, startRow + blockCount+1,pageHeight-blockCount-1, true);
				}
				
				samp = null;
				
	        	return pageHeight;
		    }
	        
	        //bits in one row, padded to whole bytes
	        int rowBits = (bytesPerRow+7)&0xfffffff8;
			
	        blockHeight = Math.max((512*1000)/rowBits,1);
			blockHeight = Math.min(blockHeight,pageHeight);
			
			//one run per pixel plus the closing run
			currentRowSamples = new short[bytesPerRow+1];
			
			byte[] decodedRow = new byte[blockHeight*rowBits];
			
			//first row held in decodedRow
			int blockStart=0;
			int nextBlockStart=0;
			
			//process each row in the image
			while(rowIndex<pageHeight && !abortFlag.getValue())
			{
				//only read if we need to ;)
				if(rowIndex >=blockNumber)
				{
					blockStart = nextBlockStart;
					
					bitOffset = rowIndex*rowBits;
						
					//move the current position of the input source to the position
					//required
					int localPosition = jpedOffset+(bitOffset/8);
	
					//now check the position and if necessary reposition it
					if(input.getPosition()!=localPosition)
					{
						input.seek((long)localPosition);
					}
				
					//now read in the data
					int availableBytes = input.read(decodedRow,0,decodedRow.length);
					
					blockNumber = blockStart+blockHeight;
					nextBlockStart += blockHeight;
					
					if(documentSID.isOptionSet(DocumentParameters.INVERT_IMAGES))
					{
						if(colorMode ==1 && (imageBuffer==null || imageBuffer.getColorMap()==null))
						{
							for(int inv = 0;inv<availableBytes;inv++)
							{
								decodedRow[inv] = (byte)(255-decodedRow[inv]);
							}
						}
					}
					else if(colorMode !=0)
					{
						for(int inv = 0;inv<availableBytes;inv++)
						{
							decodedRow[inv] = (byte)(255-decodedRow[inv]);
						}
					}
				}
	            
	            int subPixel=0;
	            short xValue=0;
	            int j = 0;
	            
	            //bit position in current byte
	            int i=7;
	            
	            int cIndex=(rowIndex-blockStart)*rowBits/8;
	            int currentByte = decodedRow[cIndex++]&0xff;
	            
	            //reset array to 0
	            for(int ll=0;ll<currentRowSamples.length;ll++)
	            	currentRowSamples[ll]=0;
	            
				//scan in the row recording runs of 0's and 1's
				for (int xPos=0;xPos <bytesPerRow;xPos++)
				{
					// get a bit from the row
					int bits = 1 &(currentByte>>>i);

					// move to next bit
					i--;

					//if we cross out of range, get new byte to examine
					if(i<0)
					{
						i=7;
						currentByte = decodedRow[cIndex++];
					}
					
					if (bits !=subPixel)
					{
						currentRowSamples[j++] = xValue;
						subPixel = bits;
						xValue=0;
					}
					
					xValue++;
				}
				
				if(xValue>0)
					currentRowSamples[j++] = xValue;
				
				if(imageBuffer.isProgressive())
				{
					if(colors==null || colors.length<j) colors= new int[Math.max(blockSize,j)];
					for(int ii=0;ii<j;ii++)
						colors[ii] = currentRowSamples[ii];
					
					rowWriter.writeIntRuns(colors,j, startRow + rowIndex,currentRow, renderPasses, imageData,imageBuffer,true);
				}
				else
					rowWriter.writeRuns(currentRowSamples,j,currentRow, renderPasses, imageBuffer,imageData);
				
				//setup for next row
				rowIndex++;
				currentRow++;
			}
		}
		finally
		{
	        if(input!=null)
	        	input.detach();
	        
			input = null;
		}
		
		//exit if interrupted
		if(imageData.interrupted)
		{
			//increase passes
			renderPasses++;
			
			if(listener!=null)
			{
				progressEvent.setText(""+(100*renderPasses/imageData.rowCount));
				
				listener.onCompletion(progressEvent);
			}
			return 0;
		}
		
		return rowIndex;
	}

}
