/*
 * Keeps a list of per-line lengths and texts plus a page total, and turns comma-separated custom
 * menu entries into toolbar rows. parseCustomRows first writes the icon size into row 0 of
 * allParams, then hands each well-formed entry to addCustomRow, which fills row i+1 with a
 * property string whose field order is the one ElementLoader.parseElement reads. findMatch later
 * drives a "custom"+index button from a bit mask.
 */
package app.document;

import java.util.StringTokenizer;
import java.util.Vector;

import app.graphic.GraphicState;
import app.graphic.SettingReader;
import app.util.GeneralUtil;
import ji.parser.xml.ValueHolder;

public class CustomRows
implements DocumentModel, ValueHolder{
  /**
   * Page count reported by getPageCount; it is set only by the constructors and is independent of
   * the two vectors.
   */
  int total;
  Vector pageIndices, pageNames;

  public CustomRows(int total){
    this.total=total;
  }

  public CustomRows(Vector pageIndices, Vector pageNames, int total){
    this.pageIndices=pageIndices;
    this.pageNames=pageNames;
    this.total=total;
  }

  public void setPageIndices(Vector pageIndices){
    this.pageIndices=pageIndices;
  }

  public void setPageNames(Vector pageNames){
    this.pageNames=pageNames;
  }

  /**
   * Both vectors may be null when the single-argument constructor is used, so a null pageIndices
   * counts as zero lines.
   */
  public int getLineCount(){
    if(pageIndices!=null) return pageIndices.size();
    else return 0;
  }

  /**
   * pageIndices must hold Integer objects; a null vector or an index outside 0..getLineCount()-1
   * throws.
   */
  public int getLineLength(int line){
    return ((Integer)pageIndices.elementAt(line)).intValue();
  }

  public String getLineText(int line){
    return (String)pageNames.elementAt(line);
  }

  /**
   * Example: pageDepth 5 (bits 1 and 4 set) shows "custom"+pageIndex, enables it and sets state 2,
   * while 3 shows it disabled with state 1. The method always returns false.
   */
  public boolean findMatch(DocumentViewer docViewer,
                           int pageDepth,
                           int pageIndex,
                           GraphicState pageImage){
    //bit 1 shows the custom button, bits 4 and 2 select its flag and state
    if((pageDepth&1)==1){
      docViewer.setButtonVisible("custom"+pageIndex, true, (SettingReader)pageImage);
      if((pageDepth&4)==4)
        docViewer.setButtonEnabled("custom"+pageIndex, true, pageImage);
      else docViewer.setButtonEnabled("custom"+pageIndex, false, pageImage);
      if((pageDepth&2)==2)
        docViewer.setButtonState("custom"+pageIndex, 1, pageImage);
      else
        docViewer.setButtonState("custom"+pageIndex, 2, pageImage);
    }
    else{
      docViewer.setButtonVisible("custom"+pageIndex, false, (SettingReader)pageImage);
    }
    return false;
  }

  /**
   * Returns how many entries were accepted, not how many were read; customMenuParams must hold at
   * least customMenu strings.
   */
  public int parseCustomRows(Vector buttonList,
                             Vector menuList,
                             int customMenu,
                             Vector customRowParams,
                             String[][] allParams,
                             Vector customMenuParams,
                             Vector customRowIdParams,
                             Vector separateEnableParams)
  {
    int found;
    int i;

    found=0;    
    setDefaultSize(allParams);

    if(customMenu>0){
      for(i=0; i<customMenu; i++){
        String customMenuEntry=(String)customMenuParams.elementAt(i);
        StringTokenizer st=new StringTokenizer(customMenuEntry, ",");
        // Entries with other than five or six tokens are skipped without a row, and allParams row
        // i+1 for that i is left untouched.
        if(st!=null && (st.countTokens()==5 || st.countTokens()==6)){
          String id=st.nextToken();
          String customId=st.nextToken();
          String menuText=st.nextToken();
          String mode=st.nextToken();
          String ok=st.nextToken();
          customRowParams.addElement(GeneralUtil.trim(id));

          // pos is the index of the id just added, which links the optional separate-enable value
          // to this row.
          int pos=customRowParams.size()-1;
          // After five nextToken calls countTokens reports only what is left, so 1 here means a
          // sixth token was present.
          if(st.countTokens()==1){ //optional sixth token
            separateEnableParams.add(GeneralUtil.trim(st.nextToken()));
            customRowIdParams.add(new Integer(pos));
          }

          // The loop index i, not found, picks the allParams row, so rows stay aligned with entry
          // positions even when entries are skipped.
          addCustomRow(buttonList, menuList, allParams, i, pos, customId, menuText, mode, ok);

          found++;
        }
      }
    }
    return found;
  }

  /**
   * Example: tokens of "7,help7,Export,2,true" at i=0 with empty customRowParams give pos 0, add
   * "Export" and "2", and set allParams[1][1] to "0,0,0,1,0,1,1,help7,help7,0,0".
   */
  public void addCustomRow(Vector buttonList,
                           Vector menuList,
                           String[][] allParams,
                           int i,
                           int pos,
                           String customId,
                           String menuText,
                           String mode,
                           String ok){
    buttonList.addElement(GeneralUtil.trim(menuText));
    menuList.addElement(GeneralUtil.trim(mode));

    allParams[i+1][0]="custom";
    allParams[i+1][1]=""+pos; //custom id
    allParams[i+1][1]+=(","+i); //resource id
    allParams[i+1][1]+=(",0"); //resource index
    allParams[i+1][1]+=(",1"); //visible
    allParams[i+1][1]+=(",0"); //toggle
    // A null ok keeps the default state at 1; any text other than "true" after trimming and
    // lowercasing gives 0.
    int invert=1;
    if(ok!=null){
        if(GeneralUtil.trim(ok.toLowerCase()).equals("true")){
          invert=1;
        }
        else{
          invert=0;
        }
    }
    allParams[i+1][1]+=(","+invert); //default state
    allParams[i+1][1]+=(",1"); //state
    allParams[i+1][1]+=(","+customId); //help raised
    allParams[i+1][1]+=(","+customId); //help inset
    allParams[i+1][1]+=(",0"); //requires file access
    allParams[i+1][1]+=(",0"); //separate enable
    allParams[i+1][2]="0, 1"; //operation modes
  }

  /**
   * Row 0 is reserved for the icon size, which is why custom rows start at index 1.
   */
  public void setDefaultSize(String[][] allParams){
    //icon width, height
    allParams[0][0]="22";
    allParams[0][1]="19";
  }

  public int getPageCount(){
    return total;
  }
}
