/** SKELETON (helper 2). */
public final class HttpService {
	public boolean connect(String url, int flag) { return false; }
	public void start() {}
}
