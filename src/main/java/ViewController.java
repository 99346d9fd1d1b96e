import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a message on its view and clears it with ResetTask a few seconds later.
 */
public final class ViewController {

	private final MainCanvas view;

	private Timer timer;

	public ViewController(MainCanvas view) {
		this.view = view;
	}

	public void show(String message) {
		view.setMessage(message);
		AppState.viewState = 1;
		if (timer != null) {
			timer.cancel();
		}
		final ResetTask reset = new ResetTask(this);
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				reset.run();
				t.cancel();
			}
		}, 3000);
		timer = t;
	}

	static MainCanvas getView(ViewController c) {
		return c.view;
	}
}
