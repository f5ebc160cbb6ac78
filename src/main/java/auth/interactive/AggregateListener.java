/*
 * Fans interactive callbacks out to a set of listeners: each success, error, cancel or navigation
 * event received is forwarded to every member. At construction it checks that each member reports
 * the same request type as the one given. Events reach members in the set's iteration order, and a
 * member that throws stops delivery to the members after it.
 */
package auth.interactive;

import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class AggregateListener
  implements InteractiveListener
{
  public String requestType;
  public Set<InteractiveListener> listeners;
  
  public AggregateListener(String paramString, Set<InteractiveListener> paramSet)
  {
    requestType = paramString;
    // A null set becomes an empty immutable set, so every callback then does nothing instead of
    // throwing NullPointerException.
    if (paramSet == null) {
      paramSet = Collections.emptySet();
    }
    // The set is stored as given, not copied, so later changes the caller makes to it are seen by
    // the callbacks.
    listeners = paramSet;
    Iterator<InteractiveListener> localIterator = paramSet.iterator();
    while (localIterator.hasNext())
    {
      InteractiveListener localInteractiveListener = localIterator.next();
      // Example: type "login" with a member reporting "signup" throws IllegalStateException, so
      // the aggregate is never returned. equals is called on the constructor's type, so a null
      // type throws NullPointerException only when the set is non-empty.
      if (!paramString.equals(localInteractiveListener.getRequestType())) {
        throw new IllegalStateException("AggregateInteractiveListener created for request type \"" + paramString + "\" but received listener with request type \"" + localInteractiveListener.getRequestType() + "\"");
      }
    }
  }
  
  @Override
  public void onError(Object paramObject)
  {
    Iterator localIterator = listeners.iterator();
    while (localIterator.hasNext()) {
      ((InteractiveListener)localIterator.next()).onError(paramObject);
    }
  }
  
  @Override
  public void onNavigate(Context paramContext, InteractiveRequestRecord paramInteractiveRequestRecord, Uri paramUri)
  {
    Iterator localIterator = listeners.iterator();
    while (localIterator.hasNext()) {
      ((InteractiveListener)localIterator.next()).onNavigate(paramContext, paramInteractiveRequestRecord, paramUri);
    }
  }
  
  @Override
  public String getRequestType()
  {
    return requestType;
  }
  
  @Override
  public void onCancel(Object paramObject)
  {
    Iterator localIterator = listeners.iterator();
    while (localIterator.hasNext()) {
      ((InteractiveListener)localIterator.next()).onCancel(paramObject);
    }
  }
  
  @Override
  public void onSuccess(Object paramObject)
  {
    Iterator localIterator = listeners.iterator();
    while (localIterator.hasNext()) {
      ((InteractiveListener)localIterator.next()).onSuccess(paramObject);
    }
  }
}
