/** SKELETON (helper 2). */
public final class ViewController {
	public ViewController(MainCanvas view) {}
	static MainCanvas getView(ViewController c) { return null; }
}
