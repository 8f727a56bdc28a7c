/*
 * Result of a Retrofit call packaged as an event: an integer status code, the raw error body, and
 * the call plus callback needed to repeat the request. Server codes are compared against
 * StatusCodes constants, while two negative local codes mark a thrown exception and a network
 * failure. The error body is kept as a string and is parsed with Gson only when a caller asks for
 * it.
 */
package mobi.prironix.common.event;

import com.google.gson.Gson;

import mobi.prironix.common.model.rest.StatusCodes;
import mobi.prironix.common.model.rest.common.ErrorMessageResponse;
import mobi.prironix.common.utils.ToStringUtils;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class AbstractRestResultEvent<T> extends AbstractModelEvent<T> {

    /**
     * Local sentinels: setThrowable stores INTERNAL_ERROR and setNetworkError stores
     * NETWORK_ERROR, and only NETWORK_ERROR has its own predicate.
     */
    private static final int INTERNAL_ERROR = -1;
    private static final int NETWORK_ERROR = -2;

    /**
     * Stays 0 on a new event until setStatusCode, setNetworkError or setThrowable runs, so every
     * predicate below depends on one of those being called.
     */
    private int statusCode;
    private String errorBody;

    private Call<T> call;
    private Callback<T> callback;

    public void setTryAgainData(Call<T> call, Callback<T> callback) {
        this.call = call;
        this.callback = callback;
    }

    /**
     * A Retrofit call runs only once, so the stored call is cloned, the clone replaces it and is
     * enqueued with the same callback. setTryAgainData must have run first. Returning the new call
     * lets the caller cancel the retry.
     */
    public Call<T> tryAgain() {
        this.call = this.call.clone();
        this.call.enqueue(this.callback);
        return this.call;
    }

    public void setNetworkError() {
        statusCode = NETWORK_ERROR;
    }

    /**
     * Sets the internal-error code before storing the throwable, so isSuccess becomes false for
     * any event that carries an exception.
     */
    @Override
    public void setThrowable(Throwable throwable) {
        statusCode = INTERNAL_ERROR;
        super.setThrowable(throwable);
    }

    @Override
    public boolean isSuccess() {
        return this.statusCode == StatusCodes.SUCCESS;
    }

    public boolean isAlreadyProcessed() {
        return this.statusCode == StatusCodes.ALREADY_PROCESSED;
    }

    public boolean isNotFound(){
        return this.statusCode == StatusCodes.NOT_FOUND;
    }

    public boolean isConcurrentChange(){
        return this.statusCode == StatusCodes.CONCURRENT_CHANGE_FAILED;
    }

    public boolean isUserError() {
        return this.statusCode == StatusCodes.USER_VALIDATION_ERROR;
    }

    public boolean isNotAcceptable() {
        return this.statusCode == StatusCodes.NOT_ACCEPTABLE;
    }

    public boolean isDuplicateDetected() {
        return this.statusCode == StatusCodes.DUPLICATE_DETECTED;
    }

    public boolean isPaymentRequired() {
        return this.statusCode == StatusCodes.PAYMENT_REQUIRED;
    }

    public boolean isNetworkError() {
        return this.statusCode == NETWORK_ERROR;
    }

    public boolean isRequestEntityTooLarge() {
        return this.statusCode == StatusCodes.REQUEST_ENTITY_TOO_LARGE;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public ErrorMessageResponse getErrorResponse() {
        return getErrorBodyAs(ErrorMessageResponse.class);
    }

    /**
     * Builds a new Gson on each call and maps the stored body onto responseType; a null body
     * yields null, and malformed JSON makes Gson throw.
     */
    public <S> S getErrorBodyAs(Class<S> responseType) {
        final Gson gson = new Gson();
        return gson.fromJson(this.errorBody, responseType);
    }

    @Override
    public String toString() {
        return ToStringUtils.toString(this);
    }

}
