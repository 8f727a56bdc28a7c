/*
 * Single-method handle for stopping a pending operation, such as a request.
 */
package mobi.prironix.common.model;

public interface Cancelable {
    void cancel();
}
