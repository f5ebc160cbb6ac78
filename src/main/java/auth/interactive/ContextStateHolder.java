/*
 * Keeps a Context weakly and, on first use, builds a StateFragment bound to it, then hands out
 * that fragment's state handler. Records passed to handleRecord go to that handler. Equality and
 * hashing follow the referenced context, so two holders for the same live context match.
 */
package auth.interactive;

import android.content.Context;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import java.lang.ref.WeakReference;

public class ContextStateHolder
  implements HostHolder
{
  /**
   * Weak so the holder does not keep the context alive; get() returns null once the context has
   * been collected.
   */
  public final WeakReference<Context> contextRef;
  public StateFragment fragment;
  
  public ContextStateHolder(Context paramContext)
  {
    if (paramContext == null) {
      throw new IllegalArgumentException("context must be non-null");
    }
    contextRef = new WeakReference(paramContext);
    fragment = null;
  }
  
  @Override
  public StateHandler getState()
  {
    // The fragment is built once and attached to whatever the reference holds at that moment,
    // possibly null; later calls reuse it without re-reading the context.
    if (fragment == null)
    {
      fragment = new StateFragment();
      fragment.attachContext((Context)contextRef.get());
    }
    return fragment.getState();
  }
  
  @Override
  public void handleRecord(InteractiveRequestRecord paramInteractiveRequestRecord)
  {
    StateHandler localStateHandler = getState();
    if (localStateHandler != null) {
      localStateHandler.handleRecord(paramInteractiveRequestRecord);
    }
  }
  
  @Override
  public Object getHostObject()
  {
    return contextRef.get();
  }
  
  @Override
  public boolean usesFragment()
  {
    return false;
  }
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (this == paramObject) {
      return true;
    }
    if (paramObject == null) {
      return false;
    }
    if (getClass() != paramObject.getClass()) {
      return false;
    }
    ContextStateHolder localHolder = (ContextStateHolder)paramObject;
    if (contextRef == null)
    {
      if (localHolder.contextRef != null) {
        return false;
      }
    }
    else
    {
      if (localHolder.contextRef == null) {
        return false;
      }
      // Two holders whose contexts have both been collected compare equal, since both get() calls
      // return null.
      if (contextRef.get() == null)
      {
        if (localHolder.contextRef.get() != null) {
          return false;
        }
      }
      else if (!((Context)contextRef.get()).equals(localHolder.contextRef.get())) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public Context getContext()
  {
    return (Context)contextRef.get();
  }
  
  @Override
  public int hashCode()
  {
    // Example: a collected context gives 31 + 0 = 31, so two holders that compare equal after
    // collection also hash alike.
    return 31 + ((contextRef != null && contextRef.get() != null) ? ((Context)contextRef.get()).hashCode() : 0);
  }
}
