/*
 * Maps numeric locale identifiers to locale tags held in one static table, and returns each tag
 * lower-cased with hyphens turned into underscores. The table is filled by createMap on the first
 * getLcidCountry call, detected by the map still being empty, and every later call reads the same
 * shared map through the public static field. Some tags appear under more than one key, for
 * example el-GR under both 0x0408 and 0x2008, so the table cannot be turned round into one key per
 * tag.
 */
package ru.brisavex.uontravel.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Has only static members and is used without an instance.
 */
public class LcidUtil {

    /**
     * Lookup table from identifier to tag in its stored mixed case with hyphens; conversion
     * happens on each read, so the values here are never rewritten. Because the field is public
     * and mutable, anything stored in it before the first lookup makes the map non-empty and keeps
     * createMap from running.
     */
    public static Map<Integer, String> lcids = new HashMap<>();

    /**
     * Returns the whole tag, not a country alone: 0x0419 gives ru_ru and 0x0019 gives ru. The
     * result is null when the identifier is not in the table, or when lcid is null, since
     * HashMap.get(null) finds nothing where no null key was stored.
     */
    public static String getLcidCountry(Integer lcid) {
        // The first call finds the map empty and fills it; later calls skip this. Running
        // createMap again would only put the same values under the same keys.
        if (lcids.isEmpty()) {
            createMap();
        }
        // The key is boxed as an Integer and matched by value, so 1049 and 0x0419 find the same
        // entry.
        String ret = lcids.get(lcid);
        // A missing identifier passes through as null, so callers must handle that case
        // themselves.
        if (ret != null) {
            // replaceAll takes a regex, so the hyphen is quoted to match literally. The root locale
            // keeps the tag ASCII whatever the device's locale.
            ret = ret.toLowerCase(Locale.ROOT).replaceAll(Pattern.quote("-"), "_");
        }
        // Either null or a new converted string; replaceAll returns a fresh String, so the stored
        // value stays in its original form.
        return ret;
    }

    /**
     * One put per identifier; put replaces any earlier value for the same key, so if a key were
     * listed twice the lower entry would win.
     */
    private static void createMap() {
        // Keys below 0x0100, starting here with 0x0001, map to tags with no region subtag, so
        // getLcidCountry(0x0001) returns just ar.
        lcids.put(0x0001, "ar");
        lcids.put(0x0002, "bg");
        lcids.put(0x0003, "ca");
        // Script subtags survive the conversion: zh-Hans becomes zh_hans, and 0x7C04 on the next
        // line gives zh_hant.
        lcids.put(0x0004, "zh-Hans");
        lcids.put(0x7C04, "zh-Hant");
        lcids.put(0x0005, "cs");
        lcids.put(0x0006, "da");
        lcids.put(0x0008, "el");
        lcids.put(0x000B, "fi");
        lcids.put(0x000D, "he");
        lcids.put(0x000E, "hu");
        lcids.put(0x000F, "is");
        lcids.put(0x0011, "ja");
        lcids.put(0x0012, "ko");
        lcids.put(0x0015, "pl");
        lcids.put(0x0017, "rm");
        lcids.put(0x0018, "ro");
        lcids.put(0x0019, "ru");
        lcids.put(0x001A, "hr");
        lcids.put(0x001B, "sk");
        lcids.put(0x001C, "sq");
        lcids.put(0x001D, "sv");
        lcids.put(0x001E, "th");
        lcids.put(0x001F, "tr");
        lcids.put(0x0020, "ur");
        lcids.put(0x0021, "id");
        lcids.put(0x0022, "uk");
        lcids.put(0x0023, "be");
        lcids.put(0x0024, "sl");
        lcids.put(0x0025, "et");
        lcids.put(0x0026, "lv");
        lcids.put(0x0027, "lt");
        lcids.put(0x0028, "tg");
        lcids.put(0x0029, "fa");
        lcids.put(0x002A, "vi");
        lcids.put(0x002B, "hy");
        lcids.put(0x002C, "az");
        lcids.put(0x002D, "eu");
        lcids.put(0x002E, "hsb");
        lcids.put(0x002F, "mk");
        lcids.put(0x0032, "tn");
        lcids.put(0x0034, "xh");
        lcids.put(0x0035, "zu");
        lcids.put(0x0036, "af");
        lcids.put(0x0037, "ka");
        lcids.put(0x0038, "fo");
        lcids.put(0x0039, "hi");
        lcids.put(0x003A, "mt");
        lcids.put(0x003B, "se");
        lcids.put(0x003C, "ga");
        lcids.put(0x003E, "ms");
        lcids.put(0x003F, "kk");
        lcids.put(0x0040, "ky");
        lcids.put(0x0041, "sw");
        lcids.put(0x0042, "tk");
        lcids.put(0x0043, "uz");
        lcids.put(0x0044, "tt");
        lcids.put(0x0045, "bn");
        lcids.put(0x0046, "pa");
        lcids.put(0x0047, "gu");
        lcids.put(0x0048, "or");
        lcids.put(0x0049, "ta");
        lcids.put(0x004A, "te");
        lcids.put(0x004B, "kn");
        lcids.put(0x004C, "ml");
        lcids.put(0x004D, "as");
        lcids.put(0x004E, "mr");
        lcids.put(0x004F, "sa");
        lcids.put(0x0050, "mn");
        lcids.put(0x0051, "bo");
        lcids.put(0x0052, "cy");
        lcids.put(0x0053, "km");
        lcids.put(0x0054, "lo");
        lcids.put(0x0056, "gl");
        lcids.put(0x0057, "kok");
        lcids.put(0x005A, "syr");
        lcids.put(0x005B, "si");
        lcids.put(0x005D, "iu");
        lcids.put(0x005E, "am");
        lcids.put(0x005F, "tzm");
        lcids.put(0x0061, "ne");
        lcids.put(0x0062, "fy");
        lcids.put(0x0063, "ps");
        lcids.put(0x0064, "fil");
        lcids.put(0x0065, "dv");
        lcids.put(0x0068, "ha");
        lcids.put(0x006A, "yo");
        lcids.put(0x006B, "quz");
        lcids.put(0x006C, "nso");
        lcids.put(0x006D, "ba");
        lcids.put(0x006E, "lb");
        lcids.put(0x006F, "kl");
        lcids.put(0x0070, "ig");
        lcids.put(0x0078, "ii");
        lcids.put(0x007A, "arn");
        lcids.put(0x007C, "moh");
        lcids.put(0x007E, "br");
        lcids.put(0x0080, "ug");
        lcids.put(0x0081, "mi");
        lcids.put(0x0082, "oc");
        lcids.put(0x0083, "co");
        lcids.put(0x0084, "gsw");
        lcids.put(0x0085, "sah");
        lcids.put(0x0086, "qut");
        lcids.put(0x0087, "rw");
        lcids.put(0x0088, "wo");
        lcids.put(0x008C, "prs");
        lcids.put(0x0091, "gd");
        // Keys with the same low byte carry the same language subtag in this table, for example
        // 0x0401 ar-SA, 0x0801 ar-IQ and 0x0C01 ar-EG, which come back as ar_sa, ar_iq and ar_eg.
        lcids.put(0x0401, "ar-SA");
        lcids.put(0x0402, "bg-BG");
        lcids.put(0x0403, "ca-ES");
        lcids.put(0x0404, "zh-TW");
        lcids.put(0x0405, "cs-CZ");
        lcids.put(0x0406, "da-DK");
        lcids.put(0x0407, "de-DE");
        lcids.put(0x0408, "el-GR");
        lcids.put(0x0409, "en-US");
        // This value already holds an underscore, which is kept while the hyphen becomes one too,
        // so 0x040A returns es_es_tradnl.
        lcids.put(0x040A, "es-ES_tradnl");
        lcids.put(0x040B, "fi-FI");
        lcids.put(0x040C, "fr-FR");
        lcids.put(0x040D, "he-IL");
        lcids.put(0x040E, "hu-HU");
        lcids.put(0x040F, "is-IS");
        lcids.put(0x0410, "it-IT");
        lcids.put(0x0411, "ja-JP");
        lcids.put(0x0412, "ko-KR");
        lcids.put(0x0413, "nl-NL");
        lcids.put(0x0414, "nb-NO");
        lcids.put(0x0415, "pl-PL");
        lcids.put(0x0416, "pt-BR");
        lcids.put(0x0417, "rm-CH");
        lcids.put(0x0418, "ro-RO");
        lcids.put(0x0419, "ru-RU");
        lcids.put(0x041A, "hr-HR");
        lcids.put(0x041B, "sk-SK");
        lcids.put(0x041C, "sq-AL");
        lcids.put(0x041D, "sv-SE");
        lcids.put(0x041E, "th-TH");
        lcids.put(0x041F, "tr-TR");
        lcids.put(0x0420, "ur-PK");
        lcids.put(0x0421, "id-ID");
        lcids.put(0x0422, "uk-UA");
        lcids.put(0x0423, "be-BY");
        lcids.put(0x0424, "sl-SI");
        lcids.put(0x0425, "et-EE");
        lcids.put(0x0426, "lv-LV");
        lcids.put(0x0427, "lt-LT");
        // Three-part tags convert part by part: 0x0428 tg-Cyrl-TJ returns tg_cyrl_tj.
        lcids.put(0x0428, "tg-Cyrl-TJ");
        lcids.put(0x0429, "fa-IR");
        lcids.put(0x042A, "vi-VN");
        lcids.put(0x042B, "hy-AM");
        lcids.put(0x042C, "az-Latn-AZ");
        lcids.put(0x042E, "wen-DE");
        lcids.put(0x042F, "mk-MK");
        lcids.put(0x0430, "st-ZA");
        lcids.put(0x0431, "ts-ZA");
        lcids.put(0x0432, "tn-ZA");
        lcids.put(0x0433, "ven-ZA");
        lcids.put(0x0434, "xh-ZA");
        lcids.put(0x0435, "zu-ZA");
        lcids.put(0x0436, "af-ZA");
        lcids.put(0x0437, "ka-GE");
        lcids.put(0x0438, "fo-FO");
        lcids.put(0x0439, "hi-IN");
        lcids.put(0x043A, "mt-MT");
        lcids.put(0x043B, "se-NO");
        lcids.put(0x043E, "ms-MY");
        lcids.put(0x043F, "kk-KZ");
        lcids.put(0x0440, "ky-KG");
        lcids.put(0x0441, "sw-KE");
        lcids.put(0x0442, "tk-TM");
        lcids.put(0x0443, "uz-Latn-UZ");
        lcids.put(0x0444, "tt-RU");
        lcids.put(0x0445, "bn-IN");
        lcids.put(0x0446, "pa-IN");
        lcids.put(0x0447, "gu-IN");
        lcids.put(0x0448, "or-IN");
        lcids.put(0x0449, "ta-IN");
        lcids.put(0x044A, "te-IN");
        lcids.put(0x044B, "kn-IN");
        lcids.put(0x044C, "ml-IN");
        lcids.put(0x044D, "as-IN");
        lcids.put(0x044E, "mr-IN");
        lcids.put(0x044F, "sa-IN");
        lcids.put(0x0450, "mn-MN");
        lcids.put(0x0451, "bo-CN");
        lcids.put(0x0452, "cy-GB");
        lcids.put(0x0453, "km-KH");
        lcids.put(0x0454, "lo-LA");
        lcids.put(0x0455, "my-MM");
        lcids.put(0x0456, "gl-ES");
        lcids.put(0x0457, "kok-IN");
        // 0x0458 maps to mni with no region, unlike the entries around it, so its result is just
        // mni.
        lcids.put(0x0458, "mni");
        lcids.put(0x0459, "sd-IN");
        lcids.put(0x045A, "syr-SY");
        lcids.put(0x045B, "si-LK");
        lcids.put(0x045C, "chr-US");
        lcids.put(0x045D, "iu-Cans-CA");
        lcids.put(0x045E, "am-ET");
        lcids.put(0x045F, "tmz");
        lcids.put(0x0461, "ne-NP");
        lcids.put(0x0462, "fy-NL");
        lcids.put(0x0463, "ps-AF");
        lcids.put(0x0464, "fil-PH");
        lcids.put(0x0465, "dv-MV");
        lcids.put(0x0466, "bin-NG");
        lcids.put(0x0467, "fuv-NG");
        lcids.put(0x0468, "ha-Latn-NG");
        lcids.put(0x0469, "ibb-NG");
        lcids.put(0x046A, "yo-NG");
        lcids.put(0x046B, "quz-BO");
        lcids.put(0x046C, "nso-ZA");
        lcids.put(0x046D, "ba-RU");
        lcids.put(0x046E, "lb-LU");
        lcids.put(0x046F, "kl-GL");
        lcids.put(0x0470, "ig-NG");
        lcids.put(0x0471, "kr-NG");
        lcids.put(0x0472, "gaz-ET");
        lcids.put(0x0473, "ti-ER");
        lcids.put(0x0474, "gn-PY");
        lcids.put(0x0475, "haw-US");
        lcids.put(0x0477, "so-SO");
        lcids.put(0x0478, "ii-CN");
        lcids.put(0x0479, "pap-AN");
        lcids.put(0x047A, "arn-CL");
        lcids.put(0x047C, "moh-CA");
        lcids.put(0x047E, "br-FR");
        lcids.put(0x0480, "ug-CN");
        lcids.put(0x0481, "mi-NZ");
        lcids.put(0x0482, "oc-FR");
        lcids.put(0x0483, "co-FR");
        lcids.put(0x0484, "gsw-FR");
        lcids.put(0x0485, "sah-RU");
        lcids.put(0x0486, "qut-GT");
        lcids.put(0x0487, "rw-RW");
        lcids.put(0x0488, "wo-SN");
        lcids.put(0x048C, "prs-AF");
        lcids.put(0x048D, "plt-MG");
        lcids.put(0x0491, "gd-GB");
        // From here the keys climb in steps of 0x0400 for the same low byte, giving further
        // regions of one language: 0x0801 ar-IQ, 0x0C01 ar-EG, 0x1001 ar-LY and so on.
        lcids.put(0x0801, "ar-IQ");
        lcids.put(0x0804, "zh-CN");
        lcids.put(0x0807, "de-CH");
        lcids.put(0x0809, "en-GB");
        lcids.put(0x080A, "es-MX");
        lcids.put(0x080C, "fr-BE");
        lcids.put(0x0810, "it-CH");
        lcids.put(0x0813, "nl-BE");
        // 0x0814 nn-NO and 0x7814 nn differ only by the region, so they return nn_no and nn.
        lcids.put(0x0814, "nn-NO");
        lcids.put(0x0816, "pt-PT");
        lcids.put(0x0818, "ro-MO");
        lcids.put(0x0819, "ru-MO");
        // Region alone separates this entry from 0x241A sr-Latn-RS, so the two keys return
        // sr_latn_cs and sr_latn_rs.
        lcids.put(0x081A, "sr-Latn-CS");
        lcids.put(0x081D, "sv-FI");
        lcids.put(0x0820, "ur-IN");
        lcids.put(0x082C, "az-Cyrl-AZ");
        lcids.put(0x082E, "dsb-DE");
        lcids.put(0x083B, "se-SE");
        lcids.put(0x083C, "ga-IE");
        lcids.put(0x083E, "ms-BN");
        lcids.put(0x0843, "uz-Cyrl-UZ");
        lcids.put(0x0845, "bn-BD");
        lcids.put(0x0846, "pa-PK");
        lcids.put(0x0850, "mn-Mong-CN");
        lcids.put(0x0851, "bo-BT");
        lcids.put(0x0859, "sd-PK");
        lcids.put(0x085D, "iu-Latn-CA");
        lcids.put(0x085F, "tzm-Latn-DZ");
        lcids.put(0x0861, "ne-IN");
        lcids.put(0x086B, "quz-EC");
        lcids.put(0x0873, "ti-ET");
        lcids.put(0x0C01, "ar-EG");
        lcids.put(0x0C04, "zh-HK");
        lcids.put(0x0C07, "de-AT");
        lcids.put(0x0C09, "en-AU");
        lcids.put(0x0C0A, "es-ES");
        lcids.put(0x0C0C, "fr-CA");
        lcids.put(0x0C1A, "sr-Cyrl-CS");
        lcids.put(0x0C3B, "se-FI");
        lcids.put(0x0C5F, "tmz-MA");
        lcids.put(0x0C6B, "quz-PE");
        lcids.put(0x1001, "ar-LY");
        lcids.put(0x1004, "zh-SG");
        lcids.put(0x1007, "de-LU");
        lcids.put(0x1009, "en-CA");
        lcids.put(0x100A, "es-GT");
        lcids.put(0x100C, "fr-CH");
        lcids.put(0x101A, "hr-BA");
        lcids.put(0x103B, "smj-NO");
        lcids.put(0x1401, "ar-DZ");
        lcids.put(0x1404, "zh-MO");
        lcids.put(0x1407, "de-LI");
        lcids.put(0x1409, "en-NZ");
        lcids.put(0x140A, "es-CR");
        lcids.put(0x140C, "fr-LU");
        lcids.put(0x141A, "bs-Latn-BA");
        lcids.put(0x143B, "smj-SE");
        lcids.put(0x1801, "ar-MA");
        lcids.put(0x1809, "en-IE");
        lcids.put(0x180A, "es-PA");
        lcids.put(0x180C, "fr-MC");
        lcids.put(0x181A, "sr-Latn-BA");
        lcids.put(0x183B, "sma-NO");
        lcids.put(0x1C01, "ar-TN");
        lcids.put(0x1C09, "en-ZA");
        lcids.put(0x1C0A, "es-DO");
        // Every hyphen in a longer value is converted, so fr-West-Indies returns fr_west_indies.
        lcids.put(0x1C0C, "fr-West-Indies");
        lcids.put(0x1C1A, "sr-Cyrl-BA");
        lcids.put(0x1C3B, "sma-SE");
        lcids.put(0x2001, "ar-OM");
        lcids.put(0x2009, "en-JM");
        lcids.put(0x200A, "es-VE");
        lcids.put(0x200C, "fr-RE");
        lcids.put(0x201A, "bs-Cyrl-BA");
        lcids.put(0x203B, "sms-FI");
        lcids.put(0x2401, "ar-YE");
        lcids.put(0x2409, "en-CB");
        lcids.put(0x240A, "es-CO");
        lcids.put(0x240C, "fr-CG");
        lcids.put(0x241A, "sr-Latn-RS");
        lcids.put(0x243B, "smn-FI");
        lcids.put(0x2801, "ar-SY");
        lcids.put(0x2809, "en-BZ");
        lcids.put(0x280A, "es-PE");
        lcids.put(0x280C, "fr-SN");
        lcids.put(0x281A, "sr-Cyrl-RS");
        lcids.put(0x2C01, "ar-JO");
        lcids.put(0x2C09, "en-TT");
        lcids.put(0x2C0A, "es-AR");
        lcids.put(0x2C0C, "fr-CM");
        lcids.put(0x2C1A, "sr-Latn-ME");
        lcids.put(0x3001, "ar-LB");
        lcids.put(0x3009, "en-ZW");
        lcids.put(0x300A, "es-EC");
        lcids.put(0x300C, "fr-CI");
        lcids.put(0x301A, "sr-Cyrl-ME");
        lcids.put(0x3401, "ar-KW");
        lcids.put(0x3409, "en-PH");
        lcids.put(0x340A, "es-CL");
        lcids.put(0x340C, "fr-ML");
        lcids.put(0x3801, "ar-AE");
        lcids.put(0x3809, "en-ID");
        lcids.put(0x380A, "es-UY");
        lcids.put(0x380C, "fr-MA");
        lcids.put(0x3C01, "ar-BH");
        lcids.put(0x3C09, "en-HK");
        lcids.put(0x3C0A, "es-PY");
        lcids.put(0x3C0C, "fr-HT");
        lcids.put(0x4001, "ar-QA");
        lcids.put(0x4009, "en-IN");
        lcids.put(0x400A, "es-BO");
        lcids.put(0x4409, "en-MY");
        lcids.put(0x440A, "es-SV");
        lcids.put(0x4809, "en-SG");
        lcids.put(0x480A, "es-HN");
        lcids.put(0x4C0A, "es-NI");
        lcids.put(0x500A, "es-PR");
        lcids.put(0x540A, "es-US");
        // The keys from 0x641A through 0x7C68 hold tags with a script or a bare language and no
        // region, such as bs-Cyrl here or zh at 0x7804.
        lcids.put(0x641A, "bs-Cyrl");
        lcids.put(0x681A, "bs-Latn");
        lcids.put(0x6C1A, "sr-Cyrl");
        lcids.put(0x701A, "sr-Latn");
        lcids.put(0x703B, "smn");
        lcids.put(0x742C, "az-Cyrl");
        lcids.put(0x743B, "sms");
        // Three keys give three different Chinese results: 0x7804 returns zh, 0x0804 returns zh_cn
        // and 0x0004 returns zh_hans.
        lcids.put(0x7804, "zh");
        lcids.put(0x7814, "nn");
        lcids.put(0x781A, "bs");
        lcids.put(0x782C, "az-Latn");
        lcids.put(0x783B, "sma");
        lcids.put(0x7843, "uz-Cyrl");
        lcids.put(0x7850, "mn-Cyrl");
        lcids.put(0x785D, "iu-Cans");
        lcids.put(0x7C14, "nb");
        lcids.put(0x7C1A, "sr");
        lcids.put(0x7C28, "tg-Cyrl");
        lcids.put(0x7C2E, "dsb");
        lcids.put(0x7C3B, "smj");
        lcids.put(0x7C43, "uz-Latn");
        lcids.put(0x7C50, "mn-Mong");
        lcids.put(0x7C5D, "iu-Latn");
        lcids.put(0x7C5F, "tzm-Latn");
        lcids.put(0x7C68, "ha-Latn");
        // The last six entries stand outside the ascending key order, which a HashMap ignores.
        // 0x2008 repeats the el-GR tag of 0x0408, so both keys return el_gr.
        lcids.put(0x2008, "el-GR");
        // Like 0x0427, this key returns lt_lt.
        lcids.put(0x0827, "lt-LT");
        lcids.put(0x0030, "st");
        // Shares gd with 0x0091, so either key returns gd.
        lcids.put(0x043C, "gd");
        lcids.put(0x0059, "sd");
        lcids.put(0x0077, "so");
    }
}
