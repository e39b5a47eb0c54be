/*
 * Checked exception that carries an OperationResult. Its message is the result's composed message,
 * and each constructor builds or takes a result.
 */
package unnamed;

public final class ResultException extends Exception {

    /**
     * InventoryRefreshTask reads this to report the failure in place of its success result.
     */
    OperationResult result;

    private ResultException(OperationResult result) {
        this(result, null);
    }

    public ResultException(int responseCode, String message) {
        this(new OperationResult(responseCode, message));
    }

    private ResultException(OperationResult result, Exception cause) {
        super(result.message, cause);
        this.result = result;
    }

    public ResultException(int responsecode, String message, Exception cause) {
        this(new OperationResult(responsecode, message), cause);
    }
}
