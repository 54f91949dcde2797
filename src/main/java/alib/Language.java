package alib;

import java.util.HashMap;

public class Language {

static CsvTable table;
static String fieldName;

/**
 * A null field name picks the column from table _support using the device locale.
 */
public static void Init(CsvTable _support, CsvTable _table, String _field ) {
	table = _table;
	fieldName = _field;
	if( fieldName == null ) {
		String iso = Envir.getISO_639_3166();
		fieldName = matchField( _support, iso );
	}
}

// exact language-country match first, then language only, else the first row
static String matchField( CsvTable _support, String env_iso_639_3166 ) {
	Object[] rows = _support.toMaps();
	for(Object o : rows) {
		HashMap<String,Object> row = (HashMap)o;
		Object[] iso = (Object[])row.get("iso_639_3166");
		for(Object i : iso) {
			if( env_iso_639_3166.equals(i) )
			{
				return (String)row.get("field");
			}
		}
	}

	String[] tokens = env_iso_639_3166.split("-");
	String ISO_639 = tokens[0];

	for(Object o : rows) {
		HashMap<String,Object> row = (HashMap)o;
		Object[] iso = (Object[])row.get("iso_639_3166");
		for(Object i : iso) {
			if( ISO_639.equals(i) )
			{
				return (String)row.get("field");
			}
		}
	}
	// Throws when _support has no rows.
	HashMap<String,Object> row = (HashMap)(rows[0]);
	return (String)row.get("field");
}

/**
 * A missing id is logged, and then the next line throws NullPointerException.
 */
static public String id(int _id) {
HashMap<String,Object> row = table.findRowMap(_id,0);
if( row == null ) {
	Patch.trace("Can not find language id:"+_id);
}
	return (String)row.get(fieldName);
}
}
