package cz.nordevio.adamviewer.listener;

/** Receives the answer of a request to the backend API or the error text. */
public interface OnRequestListener<T> {

    void onRequestSuccess(T result);

    /**
     * Carries only text, so callers can show it but not inspect the cause.
     */
    void onRequestError(String error);
}
