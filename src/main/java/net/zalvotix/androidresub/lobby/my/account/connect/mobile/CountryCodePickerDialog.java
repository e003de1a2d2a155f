/*
 * Builds a one-tap list dialog of countries with their calling codes. The constructor turns each
 * "ISO:code" entry of COUNTRIES into a Country named in the default locale's language, sorts them
 * with that locale's Collator, and gives the AlertDialog a label array in the same order, so a
 * tapped row index maps straight back to the sorted list and on to the listener. show() only
 * displays the dialog built up front.
 */
package net.zalvotix.androidresub.lobby.my.account.connect.mobile;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists countries by their name in the device language and reports the one tapped.
 */
public class CountryCodePickerDialog {

    /**
     * ISO 3166 code and international calling code, "ISO:code". Countries of the North American
     * numbering plan all use 1, because their three-digit area code is typed separately.
     */
    private static final String[] COUNTRIES = {
            "AF:93", "AL:355", "DZ:213", "AS:1", "AD:376", "AO:244", "AI:1", "AG:1", "AR:54",
            "AM:374", "AW:297", "AU:61", "AT:43", "AZ:994", "BS:1", "BH:973", "BD:880", "BB:1",
            "BY:375", "BE:32", "BZ:501", "BJ:229", "BM:1", "BT:975", "BO:591", "BA:387", "BW:267",
            "BR:55", "BN:673", "BG:359", "BF:226", "BI:257", "KH:855", "CM:237", "CA:1", "CV:238",
            "KY:1", "CF:236", "TD:235", "CL:56", "CN:86", "CO:57", "KM:269", "CG:242", "CD:243",
            "CR:506", "CI:225", "HR:385", "CU:53", "CY:357", "CZ:420", "DK:45", "DJ:253", "DM:1",
            "DO:1", "EC:593", "EG:20", "SV:503", "GQ:240", "ER:291", "EE:372", "ET:251", "FJ:679",
            "FI:358", "FR:33", "GF:594", "PF:689", "GA:241", "GM:220", "GE:995", "DE:49", "GH:233",
            "GI:350", "GR:30", "GL:299", "GD:1", "GP:590", "GU:1", "GT:502", "GN:224", "GW:245",
            "GY:592", "HT:509", "HN:504", "HK:852", "HU:36", "IS:354", "IN:91", "ID:62", "IR:98",
            "IQ:964", "IE:353", "IL:972", "IT:39", "JM:1", "JP:81", "JO:962", "KZ:7", "KE:254",
            "KI:686", "KR:82", "KP:850", "KW:965", "KG:996", "LA:856", "LV:371", "LB:961",
            "LS:266", "LR:231", "LY:218", "LI:423", "LT:370", "LU:352", "MO:853", "MK:389",
            "MG:261", "MW:265", "MY:60", "MV:960", "ML:223", "MT:356", "MH:692", "MQ:596",
            "MR:222", "MU:230", "MX:52", "FM:691", "MD:373", "MC:377", "MN:976", "ME:382", "MS:1",
            "MA:212", "MZ:258", "MM:95", "NA:264", "NR:674", "NP:977", "NL:31", "NC:687", "NZ:64",
            "NI:505", "NE:227", "NG:234", "NO:47", "OM:968", "PK:92", "PW:680", "PS:970", "PA:507",
            "PG:675", "PY:595", "PE:51", "PH:63", "PL:48", "PT:351", "PR:1", "QA:974", "RE:262",
            "RO:40", "RU:7", "RW:250", "KN:1", "LC:1", "VC:1", "WS:685", "SM:378", "ST:239",
            "SA:966", "SN:221", "RS:381", "SC:248", "SL:232", "SG:65", "SK:421", "SI:386",
            "SB:677", "SO:252", "ZA:27", "SS:211", "ES:34", "LK:94", "SD:249", "SR:597", "SZ:268",
            "SE:46", "CH:41", "SY:963", "TW:886", "TJ:992", "TZ:255", "TH:66", "TL:670", "TG:228",
            "TO:676", "TT:1", "TN:216", "TR:90", "TM:993", "TC:1", "TV:688", "UG:256", "UA:380",
            "AE:971", "GB:44", "US:1", "UY:598", "UZ:998", "VU:678", "VA:39", "VE:58", "VN:84",
            "VG:1", "VI:1", "YE:967", "ZM:260", "ZW:263"
    };

    private final AlertDialog dialog;

    public CountryCodePickerDialog(Context context, OnCountryPickedListener listener) {
        final List<Country> countries = new ArrayList<>();
        for (String entry : COUNTRIES) {
            // Splitting on ':' gives the ISO code at index 0 and the calling code digits at index
            // 1.
            final String[] parts = entry.split(":");
            // A Locale with an empty language and only a region makes getDisplayCountry return the
            // country name in the default locale's language, e.g. "DE" becomes "Germany" on an
            // English device.
            countries.add(new Country(new Locale("", parts[0]).getDisplayCountry(), parts[1]));
        }
        // Collator compares by the default locale's rules, so accented and mixed-case names sort
        // the way a reader of that language expects, unlike String.compareTo.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, (a, b) -> collator.compare(a.getName(), b.getName()));

        // Labels are built after sorting and in the same order, so item i names countries.get(i),
        // e.g. "Germany (+49)".
        final String[] items = new String[countries.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = countries.get(i).getName() + " (+" + countries.get(i).getPhoneCode() + ")";
        }
        // which is the tapped row's index, and it indexes the same sorted list the labels came
        // from.
        dialog = new AlertDialog.Builder(context)
                .setItems(items, (d, which) -> listener.onCountryPicked(countries.get(which)))
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Immutable pair of display name and calling code; several countries can share one code, such
     * as 1, 7 or 39.
     */
    public static class Country {
        private final String name;
        private final String phoneCode;

        /**
         * Package-private, so code outside this package gets a Country only from the picker.
         */
        Country(String name, String phoneCode) {
            this.name = name;
            this.phoneCode = phoneCode;
        }

        public String getName() {
            return name;
        }

        /**
         * Digits only, without the leading "+".
         */
        public String getPhoneCode() {
            return phoneCode;
        }
    }

    /**
     * Called with the Country of the tapped row; tapping a list item also closes the AlertDialog.
     */
    public interface OnCountryPickedListener {
        void onCountryPicked(Country country);
    }
}
