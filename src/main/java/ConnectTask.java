/**
 * Connects the owner's HttpService to AppUtil.getServerUrl() using AppState.networkMode. On
 * success it starts the service, marks the owner ready with status -2 and step 1, and sets
 * AppState.connected. On failure it sets status -3 only when the owner has a listener.
 */
final class ConnectTask implements Runnable {

    private final TaskRunner owner;

    ConnectTask(TaskRunner taskRunner) {
        owner = taskRunner;
    }

    public final void run() {
        HttpService connectService = TaskRunner.getService(owner);
        String url = AppUtil.getServerUrl();
        if (connectService.connect(url, AppState.networkMode)) {
            connectService.start();
            TaskRunner.setReady(owner, true);
            TaskRunner.setStatus(owner, -2);
            TaskRunner.setStep(owner, 1);
            AppState.connected = true;
            return;
        } else {
            StateListener listener = TaskRunner.getListener(owner);
            if (listener != null) {
                TaskRunner.setStatus(owner, -3);
            }
            return;
        }
    }
}
