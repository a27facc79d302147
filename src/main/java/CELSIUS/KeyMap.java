package CELSIUS;

/**
 * Key codes of the device (the emulator's default phone). Callers compare raw key codes with these
 * fields, each under the name of the key it means to them; names that share a code on this device
 * stay apart, as another device's map may give them different keys. An "Alt" field is the keypad
 * digit that doubles the key (2, 8, 4, 6 and 5 for up, down, left, right and fire).
 */
public final class KeyMap
{
	/**
	 * The raw key code behind each index returned by MainCanvas.mapKeyCode (0..34); 0 where the
	 * index stands for no single key.
	 */
	public static final int[] keyTable = {
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57,	// 0..9: digits
		42, 35,					// 10, 11: * and #
		0, 0,
		-8,					// 14: clear
		-6, -7,					// 15, 16: soft keys
		0,
		-1, -2, -3, -4,				// 18..21: up, down, left, right
		0,
		-1, -2, -3, -4, -5,			// 23..27: game actions up, down, left, right, fire
		0, 0, 0, 0,				// 28..31: game actions A..D
		MainCanvas.GAME_KEYCODE_SHOP,		// 32
		MainCanvas.GAME_KEYCODE_EXIT,		// 33
		0					// 34: no key
	};

	/**
	 * Created by the first getInstance call.
	 */
	private static KeyMap instance = null;

	// Soft keys; the Alt keys (* and #) page a list like the soft keys
	public int leftSoftKey = -6;
	/**
	 * Negative codes are keys without a character. Keys that type one have their character code,
	 * as with MIDP's KEY_NUM codes.
	 */
	public int rightSoftKey = -7;
	/**
	 * 42 and 35 are the codes of * and #.
	 */
	public int leftSoftKeyAlt = 42;
	public int rightSoftKeyAlt = 35;

	// Ends the MIDlet from the splash, whose bottom right shows "Annuler"
	public int exitKey = -7;

	// Clear key ("Effacer")
	public int backKey = -8;

	// Directions: menus (TreeNode) use up..right, containers and panels keyUp..keyRight, the map's
	// moves and SelectionMenu upKey..rightKey
	public int up = -1;
	/**
	 * On this device these are the same codes as keyUp..keyRight and upKey..rightKey.
	 */
	public int down = -2;
	public int left = -3;
	public int right = -4;
	public int keyUp = -1;
	public int keyDown = -2;
	public int keyLeft = -3;
	public int keyRight = -4;
	public int upKey = -1;
	public int downKey = -2;
	public int leftKey = -3;
	public int rightKey = -4;

	// The keypad digits that double the directions, under the same three spellings
	public int upAlt = 50;
	/**
	 * The codes of the digits 2, 8, 4 and 6, following KEY_NUM0 = 48.
	 */
	public int downAlt = 56;
	public int leftAlt = 52;
	public int rightAlt = 54;
	public int keyLeftAlt = 52;
	public int keyRightAlt = 54;
	public int upAltKey = 50;
	public int downAltKey = 56;
	public int leftAltKey = 52;
	public int rightAltKey = 54;

	// Select (fire) key, the keys a menu, a list or a text takes as select, OK or confirm, and
	// their keypad alternative 5
	public int fire = -5;
	public int fireKey = -5;
	public int select = -5;
	public int selectKey = -5;
	public int okKey = -5;
	public int confirm = -5;
	public int keySelect1 = -5;
	/**
	 * 53 is the code of the 5 key.
	 */
	public int fireAlt = 53;
	public int fireAltKey = 53;
	public int confirmAlt = 53;
	public int keySelect2 = 53;
	public int keySelect3 = 53;

	// Keys a ScrollablePanel never claims: soft keys, select and 5
	public int keyAction1 = -6;
	/**
	 * The same code as rightSoftKey and exitKey.
	 */
	public int keyAction2 = -7;
	public int keyAction3 = -5;
	public int keyAction4 = 53;

	// Map keys, as listed in the map's shortcut menu (Resources.createMenuItem 76): 0 recentres,
	// * lowers the zoom level number (zoomLevel) and # raises it, the way PagePlan.handleKey uses
	// zoomOutKey and zoomInKey
	public int refreshKey = 48;
	/**
	 * The same codes as the soft key Alt keys, * and #.
	 */
	public int zoomOutKey = 42;
	public int zoomInKey = 35;

	/**
	 * Only getInstance creates the map.
	 */
	private KeyMap()
	{

	} // KeyMap()

	public static KeyMap getInstance()
	{
		if (KeyMap.instance == null)
		{
			KeyMap.instance = new KeyMap();
		}

		return KeyMap.instance;

	} // KeyMap getInstance()

} // class KeyMap
