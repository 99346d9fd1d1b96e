/**
 * Clears the owner view's message and resets AppState.viewState to 0.
 */
final class ResetTask implements Runnable {

    private final ViewController owner;

    ResetTask(ViewController viewController) {
        owner = viewController;
    }

    public final void run() {
        ViewController.getView(owner).setMessage(null);
        AppState.viewState = 0;
    }
}
