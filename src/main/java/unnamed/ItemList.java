/*
 * Holds an ordered Vector of Option items and a cursor index that moveIndex moves and clamps and
 * that getCurrent reads.
 */
package unnamed;

import java.util.Vector;

public final class ItemList 
{
  private String name;
  public int index = 0;
  public Vector items;
  
  public final void setName(String name) 
  {
    this.name = name;
  }
  
  public final String getName() 
  {
    return this.name;
  }
  
  public ItemList() 
  {
    this(null);
  }
  
  private ItemList(Option[] options) 
  {
    this(null, null);
  }
  
  public ItemList(String name, Option[] options) 
  {
    if (options != null) 
    {
      this.items = new Vector(options.length);
      for (int i = 0; i < options.length; i++) 
      {
        this.items.addElement(options[i]);
      }
    }
    else 
    {
      this.items = new Vector();
    }
    this.name = name;
  }
  
  /**
   * Does no range check, unlike getItem, so an index outside the list makes elementAt throw.
   */
  public final Option getCurrent() 
  {
    return (Option) this.items.elementAt(this.index);
  }
  
  public final void addItem(Option option) 
  {
    this.items.addElement(option);
  }
  
  public final void insertItem(Option option, int position) 
  {
    this.items.insertElementAt(option, position);
  }
  
  /**
   * Clamps to the list bounds: with four items, index 2 and delta 5 give 7, which is clamped to 3.
   * On an empty list a positive delta leaves index at -1.
   */
  public final void moveIndex(int delta) 
  {
    this.index += delta;
    if (this.index < 0) 
    {
      this.index = 0;
    } 
    else if (this.index >= this.items.size()) 
    {
      this.index = (this.items.size() - 1);
    }
  }
  
  public final void clear()
  {
    this.index = 0;
    this.items.removeAllElements();
  }
  
  public final Option getItem(int position)
  {
    if ((position < 0) || (position >= this.items.size())) {
      return null;
    }
    return (Option)this.items.elementAt(position);
  }
}
