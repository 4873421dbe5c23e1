/*
 * Keeps one RMS record store, held in static fields, and reads and writes whole records in it by
 * record id. getInstance lazily builds the single DataStore. open, writeRecord and readRecord open
 * the store on first use. When the store cannot be opened as an existing one, open creates it with
 * six empty records. Checked failures from the RMS calls reach callers unchecked through
 * sneakyThrow.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class DataStore
{
  private static DataStore instance = null;

  private static Object lock = new Object();
  
  private static RecordStore store = null;
  
  /**
   * A new store gets this many empty records, which RMS numbers 1 through 6, so setRecord on those
   * ids can succeed later.
   */
  private static int RECORD_COUNT = 6;
  
  public static int STEP_ONE = 1;
  public static int STEP_TWO = 2;
  public static int STEP_THREE = 3;
  public static int STEP_FOUR = 4;
  public static int STEP_FIVE = 5;

  private String storeName = "Carbon_Calculator";
  
  public static DataStore getInstance()
  {
    if (instance != null) 
    {
      return instance;
    }
    
    // The second null check inside the lock stops two threads that both passed the first check
    // from each building an instance.
    synchronized (lock) 
    {
      if (instance != null) 
      {
        return instance;
      }
      
      instance = new DataStore();
    }
    
    return instance;
  }

  public final void open() 
  {
    try
    {
      if (store == null) 
      {
        boolean storeFound;
        try 
        {
          store = RecordStore.openRecordStore(storeName, false);
          storeFound = true;
        } 
        catch (RecordStoreException e) 
        {
          // Any RecordStoreException, not only a missing store, leads to the create path below.
          storeFound = false;
        }
        if (!storeFound) 
        {
          int i;
          store = RecordStore.openRecordStore(storeName, true);
          for (i = 0; i < RECORD_COUNT; i++) 
          {
            byte[] data = new byte[0];
            store.addRecord(data, 0, data.length);
          }
        }
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public static void close() 
  {
    try {
      if (store != null) 
      {
        store.closeRecordStore();
        store = null;
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * recordId is an RMS record id. Outside the ids created in open, setRecord throws, and that is
   * rethrown unchecked.
   */
  public final void writeRecord(int recordId, byte[] data) throws RecordStoreException
  {
    if (store == null) {
      open();
    }
    try
    {
      store.setRecord(recordId, data, 0, data.length);
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public final byte[] readRecord(int recordId) 
  {
    if (store == null) 
    {
      open();
    }
    try
    {
      return store.getRecord(recordId);
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  /**
   * T is inferred as RuntimeException at each call, so the original Throwable is thrown without
   * being declared; callers put throw before the call only to satisfy flow analysis.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
    throws T
  {
    throw (T) t;
  }
}
