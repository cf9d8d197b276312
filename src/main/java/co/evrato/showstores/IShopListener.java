package co.evrato.showstores;

/**
 * Events that the app hosting the shop passes to it.
 */
public interface IShopListener {

    /**
     * The connection came back, so the shown pages should load again.
     */
    void onNetworkReconnect();
}
