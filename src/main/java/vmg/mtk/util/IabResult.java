/*
 * Pairs an in-app billing response code with a message, where 0 counts as success and any other
 * code as failure. A null or blank message becomes just IabHelper.getResponseDesc(response);
 * otherwise the description is appended, e.g. "timeout" becomes "timeout (response: " plus the
 * description plus ")".
 */
package vmg.mtk.util;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int    getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return "IabResult: " + getMessage(); }

}
