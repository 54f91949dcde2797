/*
 * Turns CSV text into a typed table and looks rows up in it. New runs splitCsv, which cuts the
 * text into rows of string cells. It then runs parse, which reads the first row as name:type
 * headers and converts every later cell by its column's type. The result lives in columns and
 * rows, and each element of rows is an Object[] of converted cells. findRow searches one column;
 * toMaps and findRowMap turn rows into name-to-value maps and decode JSON-typed columns through
 * DataIo.jsonStrToObj.
 */
package alib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CsvTable {

	/**
	 * Has one entry per header cell, in column order; cell j of every row is typed by columns[j].
	 */
	ColumnDef[] columns;

	/**
	 * Each element is an Object[] of one row's converted cells.
	 */
	Object[] rows;
	
	/**
	 * Cells of these column types are stored by parse as JSON text, and rowToMap decodes them into
	 * maps or arrays.
	 */
	public static final String[] JSON_OBJ_TYPES = {"object", "array", "strings"};

	public static CsvTable New(String csvStr) {
		return parse(splitCsv(csvStr));
	}

	/**
	 * 解析 csv 数据到 alib.CsvTable 对象
	 * 传递进来的数组第一行为字段名，其它行为数据行
	 *
	 * @param sourceRows
	 */
	private static CsvTable parse(ArrayList<ArrayList<String>> sourceRows) {

		// 字段行
		ArrayList<String> fields = sourceRows.remove(0);

		// 列数量
		int columnLen = fields.size();

		// key:name , value:type
		ColumnDef[] columns = new ColumnDef[columnLen];

		for (int i = 0; i < columnLen; i++) {
			// Each header cell must read name:type; for example, "hp:int" gives name hp and type
			// int. A cell with no ':' makes key2type[1] throw.
			String[] key2type = fields.get(i).split(":");
			ColumnDef def = new ColumnDef();
			def.name = key2type[0];
			def.type = key2type[1];
			columns [i] = def;
		}

		ArrayList<Object> rows = new ArrayList();

		int rowLen = sourceRows.size();

		for (int i = 0; i < rowLen; i++) {

			ArrayList<String> sourceRow = sourceRows.get(i);

			// 当前行
			ArrayList<Object> myRow = new ArrayList();

			// 当前行的列数
			int myColumnLen = sourceRow.size();

			// Loops over the row's own cells, so a row shorter than the header yields a shorter
			// Object[].
			for (int j = 0; j < myColumnLen; j++) {
				// 当前单元格
				String cell = sourceRow.get(j);

				String type = columns [j].type;

				switch (type) {
					case "int":
						myRow.add(cell.isEmpty() ? 0 : Integer.parseInt(cell));
						break;

					// Hex and binary cells carry no prefix: "ff" under 0x gives 255, and "101"
					// under 0b gives 5.
					case "0x":
						myRow.add(cell.isEmpty() ? 0 : Integer.parseInt(cell, 16));
						break;

					case "0b":
						myRow.add(cell.isEmpty() ? 0 : Integer.parseInt(cell, 2));
						break;

					case "number":
						myRow.add(cell.isEmpty() ? 0f : Float.parseFloat(cell));
						break;

					case "string":
						myRow.add(cell);
						break;

					case "object":
						// Cells are written without their outer brackets, so "x":1 becomes {"x":1}
						// and 1,2 becomes [1,2].
						myRow.add(cell.isEmpty() ? "{}" : "{" + cell + "}");
						break;

					case "array":
						myRow.add(cell.isEmpty() ? "[]" : "[" + cell + "]");
						break;

					case "strings":
						// Quotes each comma-separated item, so a,b becomes ["a","b"]; an empty
						// cell becomes [""], not [].
						myRow.add("[\"" + cell.replace(",", "\",\"") + "\"]");
						break;

					default:
						Patch.trace("unknownFiledType");
						// One unknown type discards the whole table, not just the row.
						return null;
				}
			}

			rows.add(myRow.toArray());
		}

		CsvTable table = new CsvTable();
		table.columns = columns;
		table.rows = rows.toArray();

		return table;
	}


	/**
	 * 转化某一个 row 为 field:value
	 */
	private HashMap<String, Object> rowToMap(Object[] row) {
		// A row shorter than the header makes row[i] throw inside the loop, and the catch returns
		// null for that row.
		try {
			HashMap<String, Object> object = new HashMap();

			int length = columns.length;

			for (int i = 0; i < length; i++) {

				String key = columns[i].name;
				String type = columns[i].type;
				Object value = row[i];

				// JSON-typed cells are still strings at this point and are decoded again on every
				// call.
				if (Arrays.asList(JSON_OBJ_TYPES).indexOf(type) != -1) {
					object.put(key, DataIo.jsonStrToObj((String) value));
				} else {
					object.put(key, value);
				}
			}

			return object;
		} catch(Throwable e) {
			Patch.trace( "rowToObject:%s", e.toString() );
			return null;
		}
	}

	/**
	 * 转化 rows 为 field:value 对象数组
	 */
	private Object[] rowsToMaps(Object[] rows) {
		ArrayList<Object> array = new ArrayList<Object>();

		for (Object row : rows) {
			// A row that rowToMap cannot convert shows up as null, which keeps indexes aligned
			// with rows.
			array.add(rowToMap((Object[])row));
		}

		return array.toArray();
	}


	/**
	 * 拆分 csv 为二唯数组
	 */
	private static ArrayList<ArrayList<String>> splitCsv(String csv) {

		ArrayList<ArrayList<String>> table = new ArrayList<ArrayList<String>>();

		int total = csv.length();

		// 整体偏移
		int offset0 = 0;

		do {
			// 当前字段列表
			ArrayList<String> fields = new ArrayList();
			// 当前行字段串
			String myCsv = csv.substring(offset0);
			// 当前行字段串的长度
			int length = myCsv.length();
			// 当前行字段串: 偏移
			int offset1 = 0;

			// 只查找当前行
			while (offset1 < length) {
				char frontChar = myCsv.charAt(offset1);

				// Only \r\n ends a row; a lone \n stays inside the cell text.
				if (frontChar == '\r' && myCsv.charAt(offset1 + 1) == '\n') {
					offset1 += 2;
					break;

				} else if (frontChar == ',') {
					// A ',' that starts the line ends an empty first field.
					if (offset1 == 0) {
						fields.add("");
					}
					offset1++;
					// A ',' as the last character ends an empty last field.
					if (offset1 == length) {
						fields.add("");
						break;
					}
					// Looks at the character after the comma. Another comma means an empty field
					// between them; anything else is left for the next pass to read as a cell.
					frontChar = myCsv.charAt(offset1);

					if (frontChar == ',') {
						fields.add("");

					} else if (frontChar == '\r') {
						// 行尾空字段: 停在 \r 处, 由行尾判断结束当前行
						if (myCsv.charAt(offset1 + 1) == '\n') {
							fields.add("");
							continue;
						}
					}

				} else if (frontChar == '"') {
					int cellStart = ++offset1;
					int offset2 = cellStart;
					int offset3;
					while (true) {
						offset3 = myCsv.indexOf("\"", offset2);
						if (offset3 != -1) {
							offset1 = offset3 + 1;
							// A doubled quote is an escaped quote and the scan continues past it;
							// a closing quote as the last character ends the cell.
							if (offset1 < length && myCsv.charAt(offset1) == '"') {
								offset2 = offset3 + 2;
							} else {
								break;
							}
						} else {
							Patch.trace("invalidColonEnd");
							return null;
						}
					}
					// Takes the text between the quotes and collapses doubled quotes, so "a""b"
					// becomes a"b. offset1 already points past the closing quote.
					String cell = myCsv.substring(cellStart, offset3);
					fields.add(cell.replace("\"\"", "\""));

				} else {
					// An unquoted cell runs up to the next comma or \r\n, whichever comes first.
					// offset1 stops on that delimiter so the next pass handles it.
					int offset2 = myCsv.indexOf(",", offset1);
					int offset3 = myCsv.indexOf("\r\n", offset1);

					offset2 = offset2 == -1 ? length : offset2;
					offset3 = offset3 == -1 ? length : offset3;

					boolean lineEndsFirst = offset2 > offset3;
					int cellEnd = lineEndsFirst ? offset3 : offset2;

					String cell = myCsv.substring(offset1, cellEnd);
					fields.add(cell);

					offset1 = cellEnd;
				}
			}

			table.add(fields);

			// offset1 is now past the row's \r\n or at the end of the text, so offset0 lands on
			// the start of the next row.
			offset0 += offset1;

		} while (offset0 < total);

		return table;
	}


	Object[] toMaps() {
		return rowsToMaps(rows);
	}

	
	HashMap<String, Object> findRowMap(Object value, int columnIndex) {

		Object[] row = findRow(value, columnIndex);

		return row != null ? rowToMap(row) : null;
	}
	
	/**
	 * Returns the first row whose cell in columnIndex has the same toString() as value, or null if
	 * none does. So 5 matches an int cell 5 or a string "5", but not a number cell, which holds
	 * 5.0.
	 */
	Object[] findRow(Object value, int columnIndex) {

		Object[] matchedRow = null;

		int rowLen = rows.length;

		for (int index = 0; index < rowLen; index++) {

			Object []row = (Object[])rows[index];
			Object cell = row [columnIndex];

			if (cell.toString().equals(value.toString())) {
				matchedRow = row;
				break;
			}
		}

		return matchedRow;
	}
}
