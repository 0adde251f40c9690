/*
 * Implements StartupGate's hooks by forwarding each one to a static method that is found by
 * reflection on classes loaded through ReflectionLoader. The result is cast to the hook's return
 * type. Every hook unwraps the invocation exception and rethrows its cause. storeBundle and
 * clearState also build a string from the encodedBytes table through decodeString. storeBundle
 * uses it as the key to read a Bundle value, and clearState passes it on after recording the
 * current time.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

public class ReflectiveAdsBridge extends StartupGate {

	@Override
	boolean isReady(Context context) throws Throwable {
		try {
			// The result is cast to Boolean and unboxed to the primitive return type.
			return ((Boolean)ReflectionLoader.loadClass("o.kc")
					.getMethod("\u02c9", Context.class).invoke(
						null, context));
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	String[] getHandlerNames(Context context) throws Throwable {
		try {
			return ((String[])ReflectionLoader.loadClass("o.kc")
					.getMethod("\ufe78", Context.class).invoke(
						null, context));
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	int getAttemptCount(Context context) throws Throwable {
		try {
			return ((Integer)ReflectionLoader.loadClass("o.kc")
					.getMethod("\u0269", Context.class).invoke(
						null, context));
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	void setAttemptCount(Context context, int attempt) throws Throwable {
		try {
			ReflectionLoader.loadClass("o.kc").getMethod("\u02cc", Context.class, int.class).invoke(
					null, context, attempt);
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	long getStartTime(Context context) throws Throwable {
		try {
			return ((Long)ReflectionLoader.loadClass("o.kc")
					.getMethod("\u02b5", Context.class).invoke(
						null, context));
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	long getInterval(Context context) throws Throwable {
		try {
			// Chains two calls: the Integer returned for the context is passed as the int argument
			// of a second method, whose Long becomes the interval.
			return ((Long)ReflectionLoader.loadClass("o.kc")
					.getMethod("\u02ca", int.class).invoke(
						null, 
						((Integer)ReflectionLoader.loadClass("o.kc")
							.getMethod("\ufbe8", Context.class).invoke(
								null, context))));
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	boolean isBlocked(Context context) throws Throwable {
		try {
			// The String argument is itself the result of a reflective call on o.kn, and it is
			// followed by the constant true.
			return ((Boolean)ReflectionLoader.loadClass("o.jz")
					.getMethod("\u02ca", Context.class, String.class, boolean.class).invoke(
						null, context, 
						ReflectionLoader.loadClass("o.kn")
							.getMethod("\u02ce", Context.class).invoke(
								null, context), 
						true));
		} catch (Throwable t) {
			throw t.getCause();
		}

	}

	@Override
	void storeBundle(Context context, Bundle bundle) throws Throwable {
		try {
			ReflectionLoader.loadClass("o.kc")
				.getMethod("\u02b8", Context.class).invoke(
					null, context);
		} catch (Throwable t) {
			throw t.getCause();
		}

		// All three decodeString arguments share one seed taken from the table itself; intern
		// returns the canonical instance of the decoded text.
		int seed = encodedBytes[15] + 1;
		// Bundle.getString returns null when the key is absent, and that null is passed on
		// unchanged.
		String value = bundle.getString(decodeString(seed, seed, seed).intern());
			try {
				ReflectionLoader.loadClass("o.kc").getMethod("\u02cd", Context.class, String.class).invoke(
						null, context, value);
			} catch (Throwable t) {
				throw t.getCause();
			}

	}

	@Override
	void clearState(Context context) throws Throwable {
		// Only an AdHost context has its ad controls hidden; other contexts go straight to the
		// reflective calls.
		if(context instanceof AdHost) {
			((AdHost)context).hideAdControls();
		}

		try {
			// Passes the current wall-clock time in milliseconds since the epoch.
			ReflectionLoader.loadClass("o.kc").getMethod("\u1fbe", Context.class, long.class).invoke(
					null, context, System.currentTimeMillis());
		} catch (Throwable t) {
			throw t.getCause();
		}

		// Negating the same table byte gives a different seed from storeBundle's, so a different
		// string is built.
		int seed = -encodedBytes[15];
			try {
				ReflectionLoader.loadClass("o.kc").getMethod("\u02ce", Context.class, String.class).invoke(
						null, context, decodeString(seed, seed, seed).intern());
			} catch (Throwable t) {
				throw t.getCause();
			}

	}

	/**
	 * Signed bytes read by decodeString; each one is a difference between consecutive output
	 * characters.
	 */
	private static final byte[]	encodedBytes			= new byte[]{
			109, 113, -26, -35, -14, 3, 9, 4, -18, 5,
			3, 18, 3, -16, 16, -1, -7, 11, -5, 3
	};
	private static int	key						= 115;

	// Builds a string from encodedBytes; the arguments select start offset, first character and length.
	private static String decodeString(int offsetSeed, int charSeed, int lengthSeed) {
		// The first output byte is current; each later byte is the previous one minus data[index]
		// plus 1, so with current 100 and data[index] 3 the next is 98.
		int current = 101 - charSeed * 4;
		byte[] data = encodedBytes; 
		// The seeds set the length and the starting table position linearly, with eight bytes of
		// length and four positions per seed unit.
		int size = 13 - lengthSeed * 8;
		int index = 8 - offsetSeed * 4;
		byte[] out = new byte[size];
		int last = size - 1;
		int pos = 0;
		if (data == null) {
			current = current + (-last) + 1; 
			index++;
		}
		// The first byte is written before any table byte is read, so size bytes consume size - 1
		// table entries.
		do {
			out[pos] = (byte)current;
			if (pos == last) {
				break;
			}

			current = current + (-data[index]) + 1; 
			++index;
			++pos;
		} while (true);
		// The String(byte[], int hibyte) constructor maps each byte straight to the character (0
		// << 8) | (b & 0xff), with no charset decoding.
		return (new String(out, 0));

	}

}
