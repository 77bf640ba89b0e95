package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads an ICAO 9303 machine-readable zone (TD1 3x30, TD2 2x36, TD3 2x44) into text fields, each
 * with the validity of its check digit: 1 right, 2 wrong, 0 when it has none.
 */
class Mrz {

    static final int CLASS_CODE = 1, DOCUMENT_NUMBER = 2, ISSUING_STATE = 3, DATE_OF_BIRTH = 4,
            DATE_OF_EXPIRY = 5, SURNAME = 6, GIVEN_NAMES = 7, NATIONALITY = 8, SEX = 9, OPTIONAL_DATA = 10;

    static class Field {
        final int type;
        final String value;
        final int validity;

        Field(int type, String value, int validity) {
            this.type = type;
            this.value = value;
            this.validity = validity;
        }
    }

    /**
     * The fields of the zone, or null when the text is no MRZ. Dates follow dateFormat, e.g.
     * "DD.MM.YYYY" or "M/D/YY".
     */
    static List<Field> read(String text, String dateFormat) {
        String[] lines = text.trim().split("\\s*\\n\\s*");
        for (String line : lines) {
            if (!line.matches("[A-Z0-9<]+")) return null;
        }
        List<Field> fields = new ArrayList<>();
        String names, first = lines[0];
        if (lines.length == 3 && first.length() == 30 && lines[1].length() == 30 && lines[2].length() == 30) {
            String second = lines[1];
            common(fields, first, second, true, dateFormat);
            fields.add(new Field(OPTIONAL_DATA, clean(first.substring(15, 30) + second.substring(18, 29)), 0));
            names = lines[2];
        } else if (lines.length == 2 && (first.length() == 36 || first.length() == 44) && lines[1].length() == first.length()) {
            String second = lines[1];
            common(fields, first, second, false, dateFormat);
            if (first.length() == 44) {
                fields.add(new Field(OPTIONAL_DATA, clean(second.substring(28, 42)), check(second.substring(28, 42), second.charAt(42))));
            } else {
                fields.add(new Field(OPTIONAL_DATA, clean(second.substring(28, 35)), 0));
            }
            names = first.substring(5);
        } else {
            return null;
        }
        String[] parts = names.split("<<", 2);
        fields.add(new Field(SURNAME, clean(parts[0]), 0));
        fields.add(new Field(GIVEN_NAMES, parts.length > 1 ? clean(parts[1]) : "", 0));
        return fields;
    }

    /**
     * The fields every format has. TD1 keeps the number on its first line and the dates at the
     * start of the second; TD2 and TD3 keep all of them on the second line.
     */
    private static void common(List<Field> fields, String first, String second, boolean td1, String dateFormat) {
        String numberLine = td1 ? first : second;
        int numberAt = td1 ? 5 : 0, datesAt = td1 ? 0 : 13, nationalityAt = td1 ? 15 : 10;
        String number = numberLine.substring(numberAt, numberAt + 9);
        String birth = second.substring(datesAt, datesAt + 6);
        String expiry = second.substring(datesAt + 8, datesAt + 14);
        fields.add(new Field(CLASS_CODE, clean(first.substring(0, 2)), 0));
        fields.add(new Field(ISSUING_STATE, clean(first.substring(2, 5)), 0));
        fields.add(new Field(DOCUMENT_NUMBER, clean(number), check(number, numberLine.charAt(numberAt + 9))));
        fields.add(new Field(DATE_OF_BIRTH, date(birth, false, dateFormat), check(birth, second.charAt(datesAt + 6))));
        fields.add(new Field(SEX, clean(second.substring(datesAt + 7, datesAt + 8)), 0));
        fields.add(new Field(DATE_OF_EXPIRY, date(expiry, true, dateFormat), check(expiry, second.charAt(datesAt + 14))));
        fields.add(new Field(NATIONALITY, clean(second.substring(nationalityAt, nationalityAt + 3)), 0));
    }

    /**
     * ICAO 9303 check digit: weights 7, 3, 1; digits count as themselves, A to Z as 10 to 35, the
     * filler as 0.
     */
    static int checkDigit(String data) {
        int sum = 0;
        int[] weights = {7, 3, 1};
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : 0;
            sum += value * weights[i % 3];
        }
        return sum % 10;
    }

    private static int check(String data, char digit) {
        return checkDigit(data) == digit - '0' ? 1 : 2;
    }

    private static String clean(String value) {
        return value.replaceAll("<+", " ").trim();
    }

    /**
     * YYMMDD in the given format. A birth year past this year's two digits is of the last century;
     * an expiry year is of this one.
     */
    private static String date(String yymmdd, boolean expiry, String format) {
        int yy = Integer.parseInt(yymmdd.substring(0, 2));
        int year = expiry || yy <= Calendar.getInstance().get(Calendar.YEAR) % 100 ? 2000 + yy : 1900 + yy;
        int month = Integer.parseInt(yymmdd.substring(2, 4));
        int day = Integer.parseInt(yymmdd.substring(4, 6));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < format.length(); ) {
            char c = format.charAt(i);
            int run = 1;
            while (i + run < format.length() && format.charAt(i + run) == c) run++;
            switch (c) {
                case 'Y':
                    out.append(run >= 4 ? String.valueOf(year) : String.format("%02d", year % 100));
                    break;
                case 'M':
                    out.append(run >= 2 ? String.format("%02d", month) : String.valueOf(month));
                    break;
                case 'D':
                    out.append(run >= 2 ? String.format("%02d", day) : String.valueOf(day));
                    break;
                default:
                    out.append(format, i, i + run);
            }
            i += run;
        }
        return out.toString();
    }
}
