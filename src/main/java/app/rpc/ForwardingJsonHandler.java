/*
 * Adapts JSON-RPC style replies for another handler. It unwraps the result member of a successful
 * object, turns an error member into an Error with an HTTP-like code, and forwards errors and
 * completion unchanged to the delegate.
 */
package app.rpc;

import org.json.JSONObject;

public final class ForwardingJsonHandler extends CallbackResponseHandler {

    public final CallbackResponseHandler delegate;

    public ForwardingJsonHandler(CallbackResponseHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onResult(JSONObject json) {
        if (json.has("result")) {
            if (json.isNull("result")) {
                this.delegate.onResult(null);
            } else {
                // A result that is not an object, such as a number or string, is not unwrapped,
                // and the delegate receives the whole reply.
                JSONObject result = json.optJSONObject("result");
                if (result != null) {
                    this.delegate.onResult(result);
                } else {
                    this.delegate.onResult(json);
                }
            }
        } else if (json.has("error")) {
            int errorCode = 0;
            json.optString("error");
            CallbackResponseHandler callbackResponseHandler = this.delegate;
            JSONObject error = json.optJSONObject("error");
            String message = null;
            if (error != null) {
                errorCode = error.optInt("code");
                message = error.optString("message");
                // Positive codes pass through unchanged. -32603 becomes 500, any other negative
                // code becomes 400, and 0 becomes 200; optInt also gives 0 for a missing code. If
                // error is not an object, the code stays 0 and the message stays null.
                if (errorCode <= 0) {
                    if (errorCode < 0) {
                        if (errorCode == -32603) {
                            errorCode = 500;
                        } else {
                            errorCode = 400;
                        }
                    } else {
                        errorCode = 200;
                    }
                }
            }

            callbackResponseHandler.onError(new com.ralnevan.android.Error(errorCode, message), null);
        } else {
            this.delegate.onError(new com.ralnevan.android.Error(0, "no result"), null);
        }
    }

    @Override
    public final void onError(com.ralnevan.android.Error error, JSONObject json) {
        this.delegate.onError(error, json);
    }

    @Override
    public final void onComplete() {
        this.delegate.onComplete();
    }

}
