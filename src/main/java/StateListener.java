/**
 * Receives the connection status that TaskRunner's task reports: -2 connected, -3 failed.
 */
public interface StateListener {
	void stateChanged(int status);
}
