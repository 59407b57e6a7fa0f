/*
 * Converts a language-region code into a display name and a flag drawable that can be shown for a
 * language choice. The constructor does all the work once. After that the three public fields are
 * plain data that callers read or overwrite.
 */
package com.norroro.egorealestate.classes;

import com.norroro.egorealestate.R;

import java.util.Locale;

public class Language {
    /**
     * After construction this is either one of the native-language labels listed below or the
     * upper-cased code itself.
     */
    public String Name = "";
    public String Iso = "";
    /**
     * Starts as the generic flag and stays that way for any code not listed below.
     */
    public int IconResourceId = R.drawable.ic_flag_none;

    public Language(String languageIso) {
        // Upper-casing with Locale.US gives the same result whatever the device locale, so "pt-br"
        // always becomes "PT-BR". A null argument throws a NullPointerException here.
        Iso = languageIso.toUpperCase(Locale.US);

        // Matching compares the whole code, so "PT" alone or "PT_BR" with an underscore reaches
        // the final fallback. That fallback sets Name to the code itself: "xx-yy" gives Name
        // "XX-YY" and the generic flag.
        if (Iso.equalsIgnoreCase("CA-ES")) { Name = "Català (Espanya)"; IconResourceId = R.drawable.ic_flag_ca_es; }
        else if (Iso.equalsIgnoreCase("DE-DE")) { Name = "Deutsch (Deutschland)"; IconResourceId = R.drawable.ic_flag_de_de; }
        else if (Iso.equalsIgnoreCase("EN-GB")) { Name = "English (U.K.)"; IconResourceId = R.drawable.ic_flag_en_gb; }
        else if (Iso.equalsIgnoreCase("ES-AR")) { Name = "Español (Argentina)"; IconResourceId = R.drawable.ic_flag_es_ar; }
        else if (Iso.equalsIgnoreCase("ES-CL")) { Name = "Español (Chile)"; IconResourceId = R.drawable.ic_flag_es_cl; }
        else if (Iso.equalsIgnoreCase("ES-CO")) { Name = "Español (Colombia)"; IconResourceId = R.drawable.ic_flag_es_co; }
        else if (Iso.equalsIgnoreCase("ES-DO")) { Name = "Español (República Dominicana)"; IconResourceId = R.drawable.ic_flag_es_do; }
        else if (Iso.equalsIgnoreCase("ES-EC")) { Name = "Español (Ecuador)"; IconResourceId = R.drawable.ic_flag_es_ec; }
        else if (Iso.equalsIgnoreCase("ES-ES")) { Name = "Español (España)"; IconResourceId = R.drawable.ic_flag_es_es; }
        else if (Iso.equalsIgnoreCase("ES-MX")) { Name = "Español (México)"; IconResourceId = R.drawable.ic_flag_es_mx; }
        else if (Iso.equalsIgnoreCase("ES-PE")) { Name = "Español (Perú)"; IconResourceId = R.drawable.ic_flag_es_pe; }
        else if (Iso.equalsIgnoreCase("ES-PY")) { Name = "Español (Paraguay)"; IconResourceId = R.drawable.ic_flag_es_py; }
        else if (Iso.equalsIgnoreCase("ES-VE")) { Name = "Español (Venezuela)"; IconResourceId = R.drawable.ic_flag_es_ve; }
        else if (Iso.equalsIgnoreCase("FR-FR")) { Name = "Français (France)"; IconResourceId = R.drawable.ic_flag_fr_fr; }
        else if (Iso.equalsIgnoreCase("PT-BR")) { Name = "Português (Brasil)"; IconResourceId = R.drawable.ic_flag_pt_br; }
        else if (Iso.equalsIgnoreCase("PT-PT")) { Name = "Português (Portugal)"; IconResourceId = R.drawable.ic_flag_pt_pt; }
        else if (Iso.equalsIgnoreCase("RU-RU")) { Name = "Русский (Россия)"; IconResourceId = R.drawable.ic_flag_ru_ru; }
        else { Name = Iso; IconResourceId = R.drawable.ic_flag_none; }
    }
}
