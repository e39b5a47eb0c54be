/*
 * Wraps a billing response code and a readable message; a code of 0 means success.
 */
package unnamed;

public final class OperationResult {

    private int code;
    String message;

    /**
     * A null or blank message becomes the code's description. Otherwise the description is
     * appended: "Query failed" becomes "Query failed (response: D)", where D is
     * getResponseDesc(code).
     */
    public OperationResult(int responsecode, String message) {
        this.code = responsecode;
        if (message == null || message.trim().length() == 0)
            this.message = BillingHelper.getResponseDesc(responsecode);
        else
            this.message = (new StringBuilder()).append(message).append(" (response: ").append(BillingHelper.getResponseDesc(responsecode)).append(")").toString();
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    public final String toString() {
        return (new StringBuilder()).append("IabResult: ").append(message).toString();
    }
}
