package alib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** String 5 after the tables are read as BootView reads them. */
    static String updateNow(Locale locale) {
        // Language.Init picks its table from the default locale, so the default is set before each
        // Init. It stays set for whatever runs after this in the same process.
        Locale.setDefault(locale);
        Language.Init(CsvTable.New(DataIo.assetToUtf8("app_language_support.csv")),
                CsvTable.New(DataIo.assetToUtf8("app_language_strings.csv")), null);
        return Language.id(5);
    }

    @Test
    public void tableIsPickedByExactLocaleThenLanguageThenFirstRow() {
        // An exact zh_TW row wins. ru_UA has no row of its own and falls back to the ru language.
        // fr_FR matches nothing and gets the first row.
        assertEquals("現在更新嗎？", updateNow(new Locale("zh", "TW")));
        assertEquals("Обновить сейчас?", updateNow(new Locale("ru", "UA")));
        assertEquals("Update now?", updateNow(Locale.FRANCE));
    }

    @Test
    public void cellsKeepTheirColumnsAtTheEdgesOfTheText() {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("a", "");
        row.put("b", "x");
        row.put("c", "y,z");
        // an empty first cell, and a quoted last cell with no line break after it
        assertArrayEquals(new Object[] {row}, CsvTable.New("a:string,b:string,c:string\r\n,x,\"y,z\"").toMaps());
        // an empty last cell with no line break after it
        row.put("c", "");
        assertArrayEquals(new Object[] {row}, CsvTable.New("a:string,b:string,c:string\r\n,x,").toMaps());
    }
}
