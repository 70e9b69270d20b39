/**
 * Receives the item chosen in a Menu.
 */
public interface MenuListener {
	void menuAction(Menu menu, int type, int id);
}
