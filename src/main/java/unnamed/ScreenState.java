/*
 * Switches the app between screen states held in static fields. changeContext records a pending id
 * and asks the app to post a change event. applyContextChange then lets the app veto the change
 * and decide whether the current instance is kept. It asks the app for the instance of the pending
 * id and tells it which id became current.
 */
package unnamed;

import com.alberia.carboncalculator.CarbonCalculator;

public abstract class ScreenState 
{
  public static void applyContextChange() 
  {
    int oldContextId = currentContextId;
    // If the app refuses, the current and pending ids stay as they are.
    if (!app.startingChangeContextProcess()) 
    {
      return;
    }
    boolean preserve = app.getChangeContextPreservation(currentContextId, pendingContextId);
    
    if ((!preserve) && (currentContext != null)) 
    {
      currentContext = null;
    }
    
    ScreenState context;
    if ((context = app.getContextInstance(pendingContextId)) != null) 
    {
      currentContextId = pendingContextId;
      currentContext = context;
      context.onActivate();
    } 
    else 
    {
      // With no instance for the pending id, both ids become -1 and currentContext keeps whatever
      // the preserve step left.
      currentContextId = (pendingContextId = -1);
    }
    
    app.contextChanged(oldContextId, currentContextId, currentContext);
  }
  private static CarbonCalculator app;
  public static ScreenState currentContext;
  private static int currentContextId = -1;
  private static int pendingContextId = -1;
  
  public abstract void onActivate();
  
  public abstract boolean handleKey(int keyCode);
  
  public abstract boolean handlePaint(Object paintContext);
  
  public abstract boolean isFinished();
  
  public abstract boolean canLeave();
  
  public abstract boolean handleInput(int x, int y, Object data);
  
  public static void init(CarbonCalculator app, int contextId) 
  {
    ScreenState.app = app;
    pendingContextId = 2;
    applyContextChange();
  }
  
  public static void changeContext(int contextId) 
  {
    changeContextAndNotify(contextId, false);
  }
  
  public static void changeContextAndNotify(int contextId, boolean immediate) 
  {
    pendingContextId = contextId;
    app.postContextChangeEvent(immediate);
  }
}
