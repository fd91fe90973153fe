package stub;

/** Backend replacement: (being written). */
class Services {

	static void register(final Backend b) {
	}
}
