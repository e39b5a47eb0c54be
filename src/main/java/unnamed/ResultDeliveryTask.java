/*
 * Runnable posted to the Handler that passes the refreshed inventory, possibly null, to the
 * refresh task's listener on that Handler's thread.
 */
package unnamed;

final class ResultDeliveryTask implements Runnable {

    private InventoryRefreshTask refreshTask;
    private OperationResult result;
    private Inventory inventory;

    ResultDeliveryTask(InventoryRefreshTask refreshTask, OperationResult result, Inventory inventory) {
        this.refreshTask = refreshTask;
        this.result = result;
        this.inventory = inventory;
    }

    public final void run() {
        refreshTask.listener.onInventory(inventory);
    }
}
