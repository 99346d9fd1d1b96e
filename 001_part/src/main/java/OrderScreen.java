/** SKELETON (helper 4). */
public final class OrderScreen {
}
