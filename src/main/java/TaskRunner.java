/**
 * Runs the connection task on its own thread and keeps its outcome, telling the listener of
 * each status.
 */
public final class TaskRunner {

	private final HttpService service;

	private final StateListener listener;

	private boolean ready;

	private int status;

	private int step;

	public TaskRunner(HttpService service, StateListener listener) {
		this.service = service;
		this.listener = listener;
	}

	public void start() {
		new Thread(new ConnectTask(this)).start();
	}

	static HttpService getService(TaskRunner r) {
		return r.service;
	}

	static StateListener getListener(TaskRunner r) {
		return r.listener;
	}

	static void setReady(TaskRunner r, boolean b) {
		r.ready = b;
	}

	static void setStatus(TaskRunner r, int s) {
		r.status = s;
		if (r.listener != null) {
			r.listener.stateChanged(s);
		}
	}

	static void setStep(TaskRunner r, int s) {
		r.step = s;
	}
}
