package stub;

/** Backend replacement: (being written). */
class Records {

	static void register(final Backend b) {
	}
}
