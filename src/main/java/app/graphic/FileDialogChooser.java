package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;

/**
 * implemenation of the FileDialog class using java.awt.FileDialog
 *
 */

 public class FileDialogChooser implements DialogView {

 //internal class state

 java.awt.FileDialog dialog = null ;
 String title   = null ;

  /**
   * create the dialog file chooser
   *
   * @param f
   */
  public FileDialogChooser( Frame f ) {
   // Creates a dialog with no title, in load mode.
   dialog = new java.awt.FileDialog( f ) ;
  }


/**
 * nothing to reset for this implementation
 */
  public void clear() {
   return ;
  }


/**
 * unbind the intenal pointers from the object so it can be deleted
 */
  public void finish() {
   if ( dialog != null ) {
    dialog.dispose() ;
   }
   return ;
  }




/**
 * get the directory selected in the dialog
 *
 * return the directory
 */
  public String getText() {
     // The names follow the DialogView contract: text is the directory, title is the file name;
     // this returns null when the user cancels.
     return ( dialog != null ) ? dialog.getDirectory() : null ;
  }



/**
 * get the name of the selected file
 *
 * return the name of the file
 */
  public String getTitle() {
    return ( dialog != null ) ? dialog.getFile() : null ;
  }



/**
 * set the color of the dialog
 *
 * @param color -- the color of the dialog
 */
public void setColor( Color color ) {
  if ( dialog != null ) {
     dialog.setBackground( color ) ;
  }
  return ;
}



/**
 * set the directory of the dialog
 *
 * @param filter
 */
public void append( String filter ) {
    if ( dialog != null ) {
       dialog.setDirectory ( filter ) ;
    }
  return ;
}



/**
 * set the selected file of the dialog
 *
 * @param filter
 */
public void setTitle( String filter ) {
if ( dialog != null ) {
       dialog.setFile( filter ) ;
    }
  return ;
}


/**
 * set the mode of the dialog
 *
 * @param v
 */
public void setIndex( int v ) {
  int arg = java.awt.FileDialog.LOAD ;
     // Modes 2 and 3 select a save dialog; every other value selects load (0).
     if ( ( v == 2 ) || ( v == 3 ) ) {
        arg = java.awt.FileDialog.SAVE ;
     }
     if ( dialog != null ) {
        dialog.setMode( arg ) ;
     }
     return ;
}


/**
 * remember the title for the dialog
 *
 * @param c
 * @param t
 */
  public void attach(Component c, String t ) {
     // Only stored; the window title is set through setText.
     title = t ;
  }



/**
 * set the title of the dialog
 *
 * @param file -- the title of the dialog window
 */
  public void setText( String file ) {
  if ( dialog != null ) {
       dialog.setTitle( file ) ;
  }
  return ;
}



/**
 * show the dialog window and handle any user interaction that needs
 * to be handled for the dialog
 */
public void show() {
 if ( dialog !=null  ) {
     // A FileDialog is modal, so this returns only after the user closes it.
     dialog.show() ;
 }
}

 }
