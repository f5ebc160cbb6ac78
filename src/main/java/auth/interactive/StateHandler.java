/*
 * Receives interactive request records and an interaction state to act on.
 */
package auth.interactive;

import com.amazon.identity.auth.device.interactive.InteractiveRequestRecord;

import state.InteractionState;

public abstract interface StateHandler
{
  public abstract void handleRecord(InteractiveRequestRecord paramInteractiveRequestRecord);
  
  public abstract void setState(InteractionState paramInteractionState);
}
