import java.util.Hashtable;

/**
 * What the page has fetched in this run, by its address.
 */
public final class Cache {

	private final Hashtable table = new Hashtable();

	public Object get(String key) {
		return table.get(key);
	}

	public void put(String key, Object value) {
		table.put(key, value);
	}
}
