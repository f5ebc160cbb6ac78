/*
 * Abstracts the host of an interaction: its context, raw host object, state handler, record
 * handling, and whether a fragment is used.
 */
package auth.interactive;

import android.content.Context;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

public abstract interface HostHolder
{
  public abstract Context getContext();
  
  public abstract Object getHostObject();
  
  public abstract StateHandler getState();
  
  public abstract void handleRecord(InteractiveRequestRecord paramInteractiveRequestRecord);
  
  public abstract boolean usesFragment();
}
