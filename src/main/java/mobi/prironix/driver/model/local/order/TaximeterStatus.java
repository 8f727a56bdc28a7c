/*
 * Lists the taximeter's states, from prepared through running, idle and suspend.
 */
package mobi.prironix.driver.model.local.order;

public enum TaximeterStatus {
    prepared,
    pre_running,
    running,
    idle,
    suspend
}
