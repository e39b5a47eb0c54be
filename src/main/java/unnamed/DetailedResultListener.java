/*
 * Callback that receives an operation's result together with the Purchase it concerns.
 */
package unnamed;

public abstract interface DetailedResultListener
{
  public abstract void onResult(OperationResult result, Purchase purchase);
}
