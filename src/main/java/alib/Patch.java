package alib;

import java.util.Locale;

/**
 * Trace output: a format with its arguments, or the text as it is when no argument is given.
 */
public class Patch {

	public static void trace(String format, Object... args) {
		// With no arguments a literal % cannot throw, and a null format prints "null".
		String text = args.length == 0 ? String.valueOf(format) : String.format(Locale.US, format, args);
		System.out.println(text);
	}
}
