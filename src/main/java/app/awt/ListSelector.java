/*
 * Declares the operations a list-style selector offers on top of scrollable rows: adding text
 * items, selecting or toggling an item by position, and registering item listeners.
 */
package app.awt;

import java.awt.event.ItemListener;

public interface ListSelector extends ScrollableRows
{

  public void add( java.lang.String sItem );

  public boolean isEmpty();

  public void addItemListener( ItemListener l );

  public void select( int nIndex );

  public int getSelectedIndex();

  public void removeItemListener( ItemListener l );

  public void setSelected( int nItemPosition, boolean bSelected );

  public ItemListener[] getItemListeners();
}
