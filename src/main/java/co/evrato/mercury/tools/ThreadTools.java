package co.evrato.mercury.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadTools {

    private static final ExecutorService worker = Executors.newCachedThreadPool();

    /**
     * The shared pool for background work such as HTTP requests.
     */
    public static ExecutorService getWorker() {
        return worker;
    }
}
