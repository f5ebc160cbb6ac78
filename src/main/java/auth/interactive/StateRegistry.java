/*
 * Process-wide singleton that maps host objects to interaction states. Keys are held weakly, so an
 * entry drops once its host object is collected. Lookups use the key's equals and hashCode, so
 * equal holders share one state.
 */
package auth.interactive;

import state.InteractionState;

import java.util.WeakHashMap;

public final class StateRegistry
{
  public static StateRegistry instance;
  public final WeakHashMap<Object, InteractionState> states = new WeakHashMap();
  
  /**
   * Synchronized so concurrent first calls create only one registry.
   */
  public static synchronized StateRegistry getInstance()
  {
    if (instance == null) {
      instance = new StateRegistry();
    }
    return instance;
  }
  
  public InteractionState getState(Object paramObject)
  {
    return (InteractionState)states.get(paramObject);
  }
  
  public void putState(Object paramObject, InteractionState paramInteractionState)
  {
    states.put(paramObject, paramInteractionState);
  }
}
