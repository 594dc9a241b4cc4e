package imagepicker.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for short jobs, which run in the order they are submitted. */
public class ThreadManagerPool {
	private static final ThreadManagerPool INSTANCE = new ThreadManagerPool();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static ThreadManagerPool getInstance() {
		return INSTANCE;
	}

	public void submitJob(Runnable job) {
		executor.submit(job);
	}
}
