/*
 * What a state handler needs from its host: context, activity, handler and restoring a wrapped
 * fragment from a bundle.
 */
package auth.interactive;

import android.os.Bundle;

public abstract interface StateHost
{
  public static final String STATE_TAG = StateHandler.class.getName() + ".tag";
  
  public abstract Object getApplicationContext();
  
  public abstract Object getHostActivity();
  
  public abstract StateHandler getState();
  
  public abstract Object restoreWrappedFragment(Bundle paramBundle);
}
