/*
 * Builds the toolbar item array from string tables in which each element row holds an id, a
 * comma-separated property list and a comma-separated list of operation modes. loadElements reads
 * icon size and margin from rows 0 and 1 of the default table, parses custom rows (from index 1)
 * first, then default rows (from index 2), and places them in that order. parseElement turns one
 * row into a ToolbarItem, deriving flags from the id prefix and hiding items whose friendly name
 * appears in hiddenElements.
 */
package app.document;

import java.awt.Dimension;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import app.graphic.ToolbarItem;
import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

public final class ElementLoader {

  public static final ToolbarItem[] loadElements(String[][] elementList,
                                                String[][] customElementList,
                                                Dimension iconSize,
                                                Dimension margin,
                                                Vector hiddenElements,
                                                String loggingId){
    ToolbarItem[] toolbarItems=null;

    // Rows 0 and 1 of elementList hold icon size and margin, so element rows start at 2.
    int offset=2;

    int defaultCount=elementList.length-offset;
    int customCount=0;
    int i;

    try{
      if(customElementList!=null)
        customCount=Math.max(customElementList.length-1, 0);
      // Custom items take indices 0..customCount-1 and default items follow them. Any exception
      // inside the try is printed, and the array, possibly null or partly filled, is still
      // returned.
      toolbarItems=new ToolbarItem[defaultCount+customCount];

      if(iconSize!=null){
        iconSize.width=GeneralUtil.parseIntOrDefault(elementList[0][0], 0);
        iconSize.height=GeneralUtil.parseIntOrDefault(elementList[0][1], 0);
      }
      if(margin!=null){
        margin.width=GeneralUtil.parseIntOrDefault(elementList[1][0], 0);
        margin.height=GeneralUtil.parseIntOrDefault(elementList[1][1], 0);
      }
      if(customElementList!=null)
        for(i=0; i<customCount; i++){
          toolbarItems[i]=parseElement(customElementList, i, 1, hiddenElements, loggingId);
        }
      for(i=0; i<defaultCount; i++){
        toolbarItems[i+customCount]=parseElement(elementList, i, offset, hiddenElements, loggingId);
      }
    }catch(Exception e){
    e.printStackTrace();
    }
    return toolbarItems;
  }

  /**
   * On any parse failure the exception goes to jiLogManager under loggingId and the partly filled
   * item is returned; a null id returns an item with only defaults.
   */
  public static final ToolbarItem parseElement(String[][] elementList,
                                               int pos,
                                               int offset,
                                               Vector hiddenElements,
                                               String loggingId)
  {
    ToolbarItem toolbarItem;
    int customId;
    StringTokenizer values;
    int mode;
    toolbarItem=null;
    values=null;

    try{
      toolbarItem=new ToolbarItem();

      toolbarItem.id=elementList[pos+offset][0]; //id
      if(toolbarItem.id!=null){

      toolbarItem.id=toolbarItem.id.toLowerCase(Locale.ENGLISH);

      if(toolbarItem.id.startsWith("springy"))
        toolbarItem.springy=true;

      // Custom ids get their numeric custom id appended below, so "custom" with id 3 becomes
      // "custom3", the name findMatch addresses.
      if(toolbarItem.id.startsWith("custom"))
        toolbarItem.custom=true;

      if(toolbarItem.id.startsWith("disabled"))
        toolbarItem.alwaysDisabled=true;

      //button properties
      values=new StringTokenizer(elementList[pos+offset][1], ","); //properties
      // Eleven fields are read without checks, so a shorter list throws NoSuchElementException and
      // leaves later fields unset.
      if(values!=null && values.countTokens()>0){ //custom id,resource id,resource index,visible,toggle,default state,state,help raised,help inset,file access,separate enable[,friendly name]
        customId=GeneralUtil.parseIntOrDefault(values.nextToken(), 1);
        toolbarItem.customId=customId;
        if(toolbarItem.custom){
          toolbarItem.id+=(""+customId);
          toolbarItem.id=toolbarItem.id.toLowerCase(Locale.ENGLISH);
        }
        toolbarItem.resourceId=GeneralUtil.parseIntOrDefault(values.nextToken(), 1);
        toolbarItem.resourceIndex=GeneralUtil.parseIntOrDefault(values.nextToken(), 1);
        boolean visible=GeneralUtil.parseIntOrDefault(values.nextToken(), 0)!=0;
        toolbarItem.setVisible(visible);
        toolbarItem.toggle=GeneralUtil.parseIntOrDefault(values.nextToken(), 0)!=0;
        toolbarItem.defaultState=GeneralUtil.parseIntOrDefault(values.nextToken(), 0)!=0;
        int state=GeneralUtil.parseIntOrDefault(values.nextToken(), 0);
        // A nonzero state maps to initState 2 and zero to 1, so the "1" written by addCustomRow
        // gives 2.
        if(state!=0) toolbarItem.initState=2;
        else toolbarItem.initState=1;
        String helpRaised=GeneralUtil.trim(values.nextToken());
        // "-" means a help key derived from the final id, such as "helpcustom3"; for inset, "-"
        // leaves helpInset unchanged.
        if(helpRaised.equals("-"))
          toolbarItem.helpRaised="help"+toolbarItem.id;
        else toolbarItem.helpRaised=helpRaised;
        String helpInset=GeneralUtil.trim(values.nextToken());
        if(!helpInset.equals("-")) toolbarItem.helpInset=helpInset;
        toolbarItem.requiresFileAccess=GeneralUtil.parseIntOrDefault(values.nextToken(), 0)!=0;
        toolbarItem.separateEnable=GeneralUtil.parseIntOrDefault(values.nextToken(), 0)!=0;
        try{
          if(values.hasMoreTokens()){
            toolbarItem.friendlyName=GeneralUtil.trim(values.nextToken());
          }
        }catch(Exception e){}
        // The friendly name is lowercased before lookup, so hiddenElements must hold lowercase
        // names to match.
        if(hiddenElements!=null && toolbarItem.friendlyName!=null
           && hiddenElements.contains(toolbarItem.friendlyName.toLowerCase(Locale.ENGLISH))){
          toolbarItem.setVisible(false);
        }
      }

      //operations mode
      values=new StringTokenizer(elementList[pos+offset][2], ","); //operations mode
      if(values!=null){
        mode=values.countTokens();
        // Each mode token is an index into operModes; a value outside its range throws and is
        // logged.
        while(mode>0){
          toolbarItem.operModes[GeneralUtil.parseIntOrDefault(values.nextToken(), 0)]=true;
          mode--;
        }
      }

    }
    }catch(Exception e){
      jiLogManager.handleException(loggingId, e);
    }

    return toolbarItem;
  }

}
