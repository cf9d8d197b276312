package co.evrato.showstores;

import android.support.annotation.Nullable;

/**
 * Interface that establishes a contract between the Shop module and the app it is being used in.
 */
public interface IShopActivity {

    /**
     * Sets the listener that will be given the events.
     * @param shopListener The shop listener
     */
    void setShopListener(@Nullable IShopListener shopListener);
}
