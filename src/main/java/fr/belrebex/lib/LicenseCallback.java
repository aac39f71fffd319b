/*
 * Holds the runnable that created it and the b_2 instance it was registered with, keeping both
 * reachable from this a_2 implementation.
 */
package fr.belrebex.lib;

import b.d.a.a_2;
import b.d.a.b_2;

@SuppressWarnings({"WeakerAccess", "unused"})
class LicenseCallback implements a_2 {
	final b_2 checker;
    final LicenseCheckRunnable owner;

	LicenseCallback(LicenseCheckRunnable owner,
                    b_2 checker) {
        this.owner = owner;
        this.checker = checker;
	}
}
