package net.mellalor.util;

/**
 * Prime bucket counts for the chained hash tables of JsonTable and WordFilter.
 */
public final class HashHelpers {

	private static final int MIN_PRIME = 3;

	public static int GetMinPrime() {
		return MIN_PRIME;
	}

	/**
	 * The smallest odd prime not below min, and never below MIN_PRIME.
	 */
	public static int GetPrime(int min) {
		for (int i = Math.max(min, MIN_PRIME) | 1; i > 0; i += 2) {
			if (isPrime(i)) return i;
		}
		return min;
	}

	/**
	 * A prime at least twice the old size, so a table grows by about double.
	 */
	public static int ExpandPrime(int oldSize) {
		int newSize = oldSize << 1;
		return GetPrime(newSize < 0 ? Integer.MAX_VALUE >> 1 : newSize);
	}

	private static boolean isPrime(int n) {
		for (int d = 3; (long) d * d <= n; d += 2) {
			if (n % d == 0) return false;
		}
		return true;
	}
}
