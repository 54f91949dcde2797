package alib;

/**
 * Writes CSV text that CsvTable reads back: lines end with "\r\n", a null cell is written empty,
 * and a cell is quoted when it is empty or holds a comma, a quote or a line break.
 */
public class CsvBuilder {

	private final StringBuilder text = new StringBuilder();

	public void writeLine(String[] cells) {
		for (int i = 0; i < cells.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(quote(cells[i]));
		}
		text.append("\r\n");
	}

	/** Returns the text written so far and starts again. */
	public String flush() {
		String csv = text.toString();
		// The builder is reused; the next line starts a new text.
		text.setLength(0);
		return csv;
	}

	/**
	 * Null and empty both come out as two quotes.
	 */
	private static String quote(String cell) {
		if (cell == null) {
			cell = "";
		}
		if (!cell.isEmpty() && cell.indexOf(',') < 0 && cell.indexOf('"') < 0
				&& cell.indexOf('\r') < 0 && cell.indexOf('\n') < 0) {
			return cell;
		}
		// Inner quotes are doubled: a"b is written as "a""b".
		return "\"" + cell.replace("\"", "\"\"") + "\"";
	}
}
