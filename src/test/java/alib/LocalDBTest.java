/*
 * Checks that the local database reached through NativeBridge.dispatch answers a select as CSV
 * text with typed header cells that CsvTable parses back into rows, that the name "other" answers
 * an empty string, and that queryJson keeps whole numbers wider than 32 bits.
 */
package alib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.pool.App;
import air.pool.Boot;

import app.NativeBridge;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDBTest {

    /**
     * Separator placed between the database name and the SQL in each dispatch argument; it must
     * match the one the bridge splits on.
     */
    static final String S = "```WXD&3LEE`";

    static Map<String, Object> row(int n, String s) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("n", n);
        row.put("s", s);
        return row;
    }

    @Test
    public void databaseAnswersCsvThatCsvTableReads() throws Exception {
        Boot.main();
        NativeBridge.dispatch(1410, "game" + S + "create table t (n integer, s text)");
        NativeBridge.dispatch(1412, "game" + S + "insert into t values (5, 'a, \"b\"')");
        NativeBridge.dispatch(1412, "game" + S + "insert into t values (12, 'plain')");
        String csv = NativeBridge.dispatch(1411, "game" + S + "select n, s from t order by n");
        assertTrue(csv, csv.startsWith("n:int,s:string\r\n"));
        // The comma and double quotes inside the first row's text check that CSV quoting survives
        // the round trip back to the same string.
        assertArrayEquals(new Object[] {row(5, "a, \"b\""), row(12, "plain")}, CsvTable.New(csv).toMaps());
        assertEquals("", NativeBridge.dispatch(1411, "other" + S + "select 1"));

        // whole numbers past 32 bits, such as millisecond times, come whole in the JSON answer
        NativeBridge.dispatch(1412, "game" + S + "insert into t values (1700000000000, 'ms')");
        LocalDB db = App.ins().g.dbs.get("game");
        // 1700000000000 is far above Integer.MAX_VALUE (2147483647), so any step that narrowed it
        // to int would change the digits getLong reads.
        assertEquals(1700000000000L, db.queryJson("select n from t where s = 'ms'").getJSONObject(0).getLong("n"));
    }
}
