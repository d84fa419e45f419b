package app.annotate;

import annotate.api.AnnotationList;
import app.document.DocumentParameters;
import app.image.ImageHandle;
import version.res.Messages;
import app.util.GeneralUtil;
import valritor.logging.jiLogManager;

/**
 * Computes line sizes and labels for annotations.
 */
public final class AnnotationHelper 
{
	/**
	Returns default autosize for the specified type of annotation.
	@param aType annotation type code
	@param drawing forces autoscaling for annotation types 4 and 6
	@param aInvert Inversion flag
	@param aStamp Stamp or default annotation if any
	@param anAnnotationHost Annotation host context
	@param aScale scale at which annotation is being rendered
	@param aPageIndex 0 to page count
	@return recommended pixel size value for annotation
	*/
	public final static int computeSize(int aType,boolean drawing,boolean aInvert,
		AnnotationSettings aStamp,AnnotationHost anAnnotationHost,
		double aScale,int aPageIndex)
	{
		// This starts from the configured line width. A stamp line width above -1 replaces it.
		int result = anAnnotationHost.lookupInt(DocumentParameters.ANNOTATION_LINE_WIDTH);
		
		if(aType==11)
			result = 0;
		
		boolean autoFlag=false; // if true, forces an autoscale
		
		// For types 4 and 6, a stamp's highlighted or locked flag overrides this drawing-based
		// choice.
		if(aType==4 && drawing)
			autoFlag=true;
		else if(aType==6 && drawing)
			autoFlag=true;		

			
		if(aStamp!=null)
		{
	        if(aType==4)
				autoFlag=aStamp.highlighted;
			else if(aType==6)
				autoFlag=aStamp.locked;
			//an explicit line width replaces the configured one
			if(aStamp.lineWidth > -1)
				result = aStamp.lineWidth;
        }
		
		//flag for enabling autoscaling based upon page image resolution
		boolean scaleWithImage = anAnnotationHost.getBooleanParam(DocumentParameters.AUTO_SCALE_LINE_WIDTH);
		
		// Forced autoscale, or types 8, 12 and 14, give width 1. Types 9 and 13 give 0. Types 7
		// and 11 keep the unscaled width with no one-pixel minimum.
		if(autoFlag==false && aType!=8 && 
			aType!=12 && aType!=14)
		{
			if(aType==9 || aType==13)
				result = 0;
			else if(aType!=7 && aType!=11)
			{
				// The width scales against a resolution of 200. Width 3 on a 300 image gives 4,
				// since 4.5 is truncated. With no page image the width is unchanged.
				if(scaleWithImage)
				{
					double zoom = 200.0;
					ImageHandle pageImage = anAnnotationHost.getPageImage(aPageIndex);
					if(pageImage!=null)
						zoom =  pageImage.getResolution();
					result = (int)(result * zoom / 200.0);								
				}
				else
				{
					double xScale;
					switch(aType)
					{
	                    case 4:
						case 6:
						case 10:
							xScale = 0.45;
						break;
						
						case 5:
							xScale = 0.7;
						break;
						case 1:
						case 2:
						case 3:
							if(aInvert)
								xScale = 0.00;
							else
								xScale = 0.45;
						break;
						default:
							xScale = aScale;
						break;
					}
					//now, get the scale to use
					if(xScale > aScale)
					{
						result = (int)(result * xScale / aScale);
					}
				}
				
			 	//always use at least one pixel
	 			result = Math.max(result,1);
			}
		}
		else
		{
			result =1;
		}

 		return result;
	}

	/**
	 * @return label to give new annotation
	 */
	public final static String buildLabelByIndex(int type, int index,AnnotationList aList,String result)
	{
		// Returns null when the type has no resource label.
		String label=getResourceLabel(type,index,result);
		if(label!=null)
			label=makeUniqueLabel(aList,label,result);
		else
			label=null;
		return label;
	}
	/**
	 * @return label to give new annotation
	 */
	public final static String buildLabelByName(int type, String name,AnnotationList aList,String result)
	{
		String label=getLabel(type,name,result);
		if(label!=null)
			label=makeUniqueLabel(aList,label,result);
		else
			label=null;
		return label;
	}
	/**
	 * Apply schema to generate new annotation label
	 * @return label based upon schema
	 */
	public final static String getLabel(int type, String name,String result)
	{
		//get default label
		String schema = getResourceLabel(type,0,result);
		// Type 13 uses the page message as its label when the name begins with it.
		if(type==13)
			{
			String page = Messages.get(563,result);
			if(name.startsWith(page))
				schema = page;
			}
		return schema;
	}
	/**
	 * @return label to give new annotation
	 */
	private final static String makeUniqueLabel(AnnotationList aList,String aLabel,String result)
	{
		//set to default
		String label=aLabel.toLowerCase();
		//try to make an actual unique label
		try
		{
			// This tries suffixes 1, 2, 3 and so on until no listed label matches, ignoring case.
			// The result keeps aLabel's case, so "Note" with "note1" present gives "Note2".
			boolean done=false;
			int i=0,j=1;
			while(done==false)
			{
				i=0;
				label=aLabel.toLowerCase();
				label+=j;
				boolean found=false;
				for(int n=aList.size();i<n && found==false;i++)
				{
					String label2=aList.get(i).getLabel();
					//labels are compared ignoring case
					if(!GeneralUtil.isEmpty(label2) &&
						label2.toLowerCase().equals(label))
					{
						found=true;
					}									
				}
				if(found==false)
				{
					done=true;
					label=aLabel;
					label+=j;
				}
				j++;
			}
		}
		catch(Exception x)
		{
			if (jiLogManager.isTraceException())
            {
                jiLogManager.logText(result,"Problem occurred while generating unique annotation label");
                jiLogManager.handleException(result,x);
            }
		}
		// If an exception was thrown, this is the lowercased candidate rather than the
		// original-case label.
		return label;
	}
	/**
	 * Provides message text for specified type of annotation and page index
	 */
	private final static String getResourceLabel(int type,int index,String lang)
	{
		String result=null;
		
		// Any type without a case here yields null.
		switch(type)
		{
			case 12:
				result = Messages.get(561,lang);
				break;
			case 9:
				result = Messages.get(557,lang);
				break;
			case 1:
				result = Messages.get(558,lang);
				break;
			case 3:
				result = Messages.get(566,lang);
				break;
			case 2:
				result = Messages.get(565,lang);
				break;
			case 8:
				result = Messages.get(559,lang);
				break;
			case 10:
				result = Messages.get(568,lang);
				break;
			case 4:
				result = Messages.get(554,lang);
				break;
			case 6:
				result = Messages.get(567,lang);
				break;
			case 11:
				result = Messages.get(560,lang);
				break;
			case 14:
				result = Messages.get(564,lang);
				break;
			case 5:
				result = Messages.get(555,lang);
				break;
			case 7:
				result = Messages.get(556,lang);
				break;
			case 13:
				if(index==1)
					result = Messages.get(563,lang);
				else
					result = Messages.get(562,lang);
				break;				
		}
		return result==null?null:result;
	}
}
