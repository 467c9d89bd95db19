/*
 * Callback with one success and one failure method, each given an untyped result.
 */
package app.config;

public interface ResultCallback {
    public void onSuccess(Object result);
    public void onFailure(Object result);
}
