/*
 * Receives the reachability state of the connected box, with one method per state.
 */
package app.jalvonia.client;

public interface ReachabilityCallback {
    void onReachable();

    void onUnreachable();

    void onUnstable();
}
