/*
 * Callbacks for paged loading. The nested class holds static onLoadStart and onLoadFinish helpers
 * that take the listener and do nothing.
 */
package app.listener;

public interface LoadStateListener {

    void onLoadMore();

    void onReachBottom();

    void loadMore(int count);

    final class LoadStateListenerDefaults {
        public static void onLoadStart(LoadStateListener listener, int sceneType) {
        }

        public static void onLoadFinish(LoadStateListener listener, int sceneType) {
        }
    }
}
