package stub;

/** Backend replacement: (being written). */
class Mall {

	static void register(final Backend b) {
	}
}
