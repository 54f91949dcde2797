package alib;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** String 5 after the tables are read as BootView reads them. */
    static String updateNow(Locale locale) {
        Locale.setDefault(locale);
        Language.Init(CsvTable.New(DataIo.assetToUtf8("app_language_support.csv")),
                CsvTable.New(DataIo.assetToUtf8("app_language_strings.csv")), null);
        return Language.id(5);
    }

    @Test
    public void tableIsPickedByExactLocaleThenLanguageThenFirstRow() {
        assertEquals("現在更新嗎？", updateNow(new Locale("zh", "TW")));
        assertEquals("Обновить сейчас?", updateNow(new Locale("ru", "UA")));
        assertEquals("Update now?", updateNow(Locale.FRANCE));
    }
}
