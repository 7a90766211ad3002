/*
 * Checks CountryDao's save and lookup rules against a fresh database. The helper builds rows that
 * differ in id, name, short form, phone code and active flag. The test saves two batches and reads
 * the result back through each lookup.
 */
package com.app.chkfake.database;

import static org.junit.Assert.assertEquals;

import com.app.chkfake.TestApp;
import com.app.chkfake.beans.countrybean.CountryResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryDaoTest {

    /**
     * Every row is saved with isDeleted 0 and a flag URL built from its short form, so the image
     * lookup can be checked by that short form.
     */
    private static CountryResponse.ResultEntity country(String id, String name, String shortForm, String code, String active) {
        CountryResponse.ResultEntity c = new CountryResponse.ResultEntity();
        c.setCountryId(id);
        c.setCountryName(name);
        c.setShort_form(shortForm);
        c.setPhonecode(code);
        c.setIsActive(active);
        c.setIsDeleted("0");
        c.setIconPath("http://127.0.0.1/flags/" + shortForm + ".png");
        return c;
    }

    @Test
    public void saveCountriesUpsertsByCodeAndDeletesTheMissingOnes() {
        TestApp.freshDatabase();
        CountryDao dao = new CountryDao(RuntimeEnvironment.getApplication());
        dao.saveCountries(new ArrayList<>(Arrays.asList(country("1", "INDIA", "IN", "91", "1"),
                country("2", "france", "FR", "33", "1"), country("3", "Kenya", "KE", "254", "0"))));
        // The second batch updates India and Kenya, now making Kenya active, and leaves France
        // out. France is deleted, two active rows remain, and France's code lookup returns an
        // empty string.
        dao.saveCountries(new ArrayList<>(Arrays.asList(country("1", "india", "IN", "91", "1"),
                country("3", "kenya", "KE", "254", "1"))));

        ArrayList<CountryResponse.ResultEntity> active = dao.getActiveCountries();
        assertEquals(2, active.size());
        // The name comes back as India even though it was saved as INDIA and then india, and the
        // reverse lookup accepts India.
        assertEquals("India", dao.getCountryNameById("1"));
        assertEquals("254", dao.getCountryCodeById("3"));
        assertEquals("", dao.getCountryCodeById("2"));
        assertEquals("1", dao.getCountryIdByName("India"));
        assertEquals("http://127.0.0.1/flags/KE.png", dao.getCountryImageById("3"));
        // The short-form search matches the lower-case ke against the stored KE.
        assertEquals("3", dao.searchByShortForm("ke").get(0).getCountryId());
    }
}
