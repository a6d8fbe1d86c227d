package app.http;

import android.os.Message;

import jp.obtarel.android.http.HttpRequest;

/**
 * Callback which dispatches different types of response events to its
 * methods.
 * <p/>
 */
public abstract class PipesResponseCallback {

    /**
     * Message codes. dispatchMessage has no case for WHAT_ON_START, so start events reach no
     * method.
     */
    static final int WHAT_ON_FAILURE = 1;
    static final int WHAT_ON_SUCCESS = 0;
    static final int WHAT_ON_COMPLETE = 3;
    static final int WHAT_ON_START = 2;

    /** Handles a successful response. */
    public abstract void onSuccess(String body);
    /** Handles an error. */
    public abstract void onError(Throwable throwable, String body);

    /**
     * Dispatches a Message of the event named by the code of the Event
     * to the related on* methods.
     * Events are sent in the following order:
     *  1) start;
     *  2) Either success or failure;
     *  3) complete.
     *  The handler needs to dispatch at central point depending on what type of Message it receives.
     **/
    public final void dispatchMessage(Message msg) {
        // Messages are handled synchronously on the calling thread; unknown codes are ignored.
        switch (msg.what) {
        case WHAT_ON_FAILURE:
            // Failure payload is {Throwable, body or null, HttpRequest or null}, as built by
            // notifyFailure. The request is not passed on to onError.
            Object[] failResponse = (Object[]) msg.obj; // response message exists
            Throwable err = (Throwable) failResponse[0];
            String msgErr = (String) failResponse[1];
            HttpRequest request = (HttpRequest) failResponse[2];
            onError(err, msgErr);
            break;
        case WHAT_ON_SUCCESS:
            Object[] successResponse = (Object[]) msg.obj;
            String data = (String) successResponse[0];
            // Success payload is {String, Integer}; any other element type throws
            // ClassCastException. The status code is not passed to onSuccess.
            int code = (int) successResponse[1];
            onSuccess(data);
            break;
        case WHAT_ON_COMPLETE:
            onComplete();
            break;
        }
    }

    public void onComplete() {
    }

    /**
     * Notification of impending failure request
     * and sending an object that represents the failure message.
     **/
    public final void notifyFailure(final Exception e, String msg, final HttpRequest request) {
        // This layout must match the WHAT_ON_FAILURE case in dispatchMessage.
        Object[] response = new Object[3];
        response[0] = e;
        response[1] = msg;
        response[2] = request;

        Message message = new Message();
        message.what = WHAT_ON_FAILURE;
        message.obj = response;

        dispatchMessage(message);
    }
}
