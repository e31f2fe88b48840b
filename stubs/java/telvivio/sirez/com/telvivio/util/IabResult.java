// Stand-in for the Google Play in-app billing helper's IabResult: the outcome of a billing call,
// with Play's billing response code (0 is success). No billing service is reached here; see
// IabHelper for what is answered.
package telvivio.sirez.com.telvivio.util;

public class IabResult {

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        // The message is kept as given; the sample helper appends the response code's text
        // description to it.
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
