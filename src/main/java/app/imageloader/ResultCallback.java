/*
 * Callback that receives a single String result through onResult.
 */
package app.imageloader;

public interface ResultCallback {
    public void onResult(String result);
}
