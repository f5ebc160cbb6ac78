/*
 * One listener type covering results, request type and navigation, adding cancel beside success
 * and error.
 */
package auth.interactive;

import listener.ResultListener;

public abstract interface InteractiveListener
  extends ResultListener, RequestTyped, NavigationListener
{
  public abstract void onCancel(Object paramObject);
  
  @Override
  public abstract void onError(Object paramObject);
  
  @Override
  public abstract void onSuccess(Object paramObject);
}
