/*
 * Supplies the request type string that AggregateListener compares across its listeners.
 */
package auth.interactive;

public abstract interface RequestTyped
{
  public abstract String getRequestType();
}
