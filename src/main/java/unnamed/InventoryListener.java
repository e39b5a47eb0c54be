/*
 * Callback that receives a refreshed Inventory, which is null when the refresh failed.
 */
package unnamed;

public abstract interface InventoryListener
{
  public abstract void onInventory(Inventory inventory);
}
