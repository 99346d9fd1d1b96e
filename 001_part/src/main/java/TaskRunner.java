/** SKELETON (helper 2). */
public final class TaskRunner {
	public TaskRunner(HttpService service, StateListener listener) {}
	public void start() {}
	static HttpService getService(TaskRunner r) { return null; }
	static StateListener getListener(TaskRunner r) { return null; }
	static void setReady(TaskRunner r, boolean b) {}
	static void setStatus(TaskRunner r, int s) {}
	static void setStep(TaskRunner r, int s) {}
}
