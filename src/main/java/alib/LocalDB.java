/*
 * Wraps one SQLiteDatabase handle. open() must succeed before the other methods are used; it
 * creates the file and runs structSql only when the file did not exist. Queries run through
 * rawQuery and are turned into CSV text with a typed header or into a JSON array of row objects,
 * and try-with-resources closes each cursor. The helpers trace conversion and execSql errors and
 * return "", partial results or nothing instead of throwing; errors from rawQuery itself reach the
 * caller.
 */
package alib;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDB {
/**
 * Null before open() and after close(); the query and exec methods use it directly.
 */
private SQLiteDatabase db = null;

public LocalDB() {
}

/**
 * Uses the first row's types for the header: INTEGER columns are int, all others string. An
 * empty result gives an empty string with no header.
 */
private String cursorToCsv( Cursor cursor ) {
    try {
        CsvBuilder output = new CsvBuilder();

        {
            String []columnNames = cursor.getColumnNames();

            if (cursor.moveToNext())
            {
                {
                    int columnCount = cursor.getColumnCount();

                    // header line carries each column's type
                    String []csvFieldLine = new String [columnCount];

                    for(int column =0;column < columnCount;column++) {
                        String name =columnNames[column];

                        // The column type comes from row 0 only, so a column whose first value is
                        // NULL is labelled string even if later rows hold integers.
                        int type = cursor.getType(column);
                        if( type != Cursor.FIELD_TYPE_INTEGER )
                            csvFieldLine[column] = name+":string";
                        else
                            csvFieldLine[column] = name+":int";
                    }
                    output.writeLine(csvFieldLine);

                    // The first moveToNext already sits on row 0, so each row is read before the
                    // cursor advances.
                    int recordCount = cursor.getCount();
                    for (int row =0;row < recordCount;row++)
                    {
                        String []line = new String [columnCount];

                        for(int column =0;column< columnCount;column++) {
                            // getString turns numbers into text and returns null for a NULL cell.
                            line[column] = cursor.getString(column);
                        }
                        output.writeLine(line);
                        // Advances after the row is written, so the last pass leaves the cursor
                        // after the final row.
                        cursor.moveToNext();

                    }
                }

            }
        }

        return output.flush();
    }
    catch( Throwable t ) {
        Patch.trace("[cursor2Csv]:%s", t.toString());
        // Any failure drops all output built so far.
        return "";
    }
}

    private JSONArray cursorToJson(Cursor cursor) {

        JSONArray resultSet = new JSONArray();

        try {
            int rows = cursor.getCount();
            int cols = cursor.getColumnCount();

            String[] cns = cursor.getColumnNames();

            for (int i = 0; i < rows; i++) {
                // A new cursor starts before the first row, so it moves before each row is read.
                cursor.moveToNext();
                JSONObject rowObject = new JSONObject();
                for (int j = 0; j < cols; j++) {

                    String cn = cns[j];

                    int type = cursor.getType(j);
                    switch (type) {

                        case Cursor.FIELD_TYPE_NULL: {
                            rowObject.put(cn, JSONObject.NULL);
                            break;
                        }
                        case Cursor.FIELD_TYPE_INTEGER: {
                            // Integers are stored as long; floats and blobs fall to the string
                            // case.
                            rowObject.put(cn, cursor.getLong(j));
                            break;
                        }
                        default: {
                            rowObject.put(cn, cursor.getString(j));
                            break;
                        }
                    }
                }
                resultSet.put(rowObject);
            }
        } catch(JSONException e)
        {
            // A JSONException ends the loop, and the rows already added are still returned.
            Patch.trace("[LocalDB:cursor2Json] %s",e.toString());
        }

        return resultSet;
    }

    public void close() {
    db.close();
    db = null;
}

public void execSql( String sql ) {
        try {
            db.execSQL( sql );
        }
        catch( SQLException sqle) {
            Patch.trace("[LocalDB:execSql] %s", sqle.toString());
        }

}

public boolean open( String dbPath, final String structSql ) {
        try {
            File f = new File(dbPath);
            boolean fExists = f.exists();

            if( !fExists ) {
                Patch.trace("SQLiteDatabase::new file - %s",dbPath);
            }

            // The existence check must come first because openOrCreateDatabase creates the file.
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            // The schema runs only for a new file, so an existing database keeps its old
            // structure.
            if( !fExists && structSql != null ) {
                db.execSQL(structSql);
            }

            return true;
        }
        catch( Throwable t ) {
            Patch.trace("[LocalDB:open] %s", t.toString());
        return false;
        }

}

/** Runs the query and returns the result as CSV text with a typed header line. */
public String queryCsv(String sql) {
    try (Cursor cursor = db.rawQuery(sql, null)) {
        return cursorToCsv(cursor);
    }
}

/** Runs the query and returns each row as a JSON object. */
public JSONArray queryJson(String sql) {
    try (Cursor cursor = db.rawQuery(sql, null)) {
        return cursorToJson(cursor);
    }
}

public JSONArray queryJson(String sql, String[] param) {
    // param values bind to the "?" placeholders in order, all as strings.
    try (Cursor cursor = db.rawQuery(sql, param)) {
        return cursorToJson(cursor);
    }
}
}
