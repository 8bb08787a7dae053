package app.listener;

public interface LoadStateListener {

    final class LoadStateListenerDefaults {
        public static void onLoadStart(LoadStateListener listener, int sceneType) {
        }

        public static void onLoadFinish(LoadStateListener listener, int sceneType) {
        }
    }
}
