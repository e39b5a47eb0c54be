/*
 * Callback invoked with the OperationResult of a finished operation.
 */
package unnamed;

public abstract interface ResultListener
{
  public abstract void onFinished(OperationResult result);
}
