package co.evrato.fancompanion.ui.navigation.latest.grid;

/**
 * The grid's view types; GridAdapter uses their ordinals as RecyclerView view types.
 */
public enum GridType {
    DEFAULT, PROGRESS, INSTAGRAM, TWITTER, OTHER, WEBVIEW
}
