/** SKELETON (helper 2). */
public interface StateListener {
	void stateChanged(int status);
}
