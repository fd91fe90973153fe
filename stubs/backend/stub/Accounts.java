package stub;

/** Backend replacement: (being written). */
class Accounts {

	static void register(final Backend b) {
	}
}
