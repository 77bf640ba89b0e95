package standin;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a passport's chip: an ICAO 9303 logical data structure built from an MRZ (EF.COM
 * and DG1, TLV-encoded) behind the passport application. It answers SELECT (by application id and
 * by file id) and READ BINARY, with ISO 7816 status words, and nothing else.
 */
public class PassportChip {

    static final byte[] APPLICATION = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    private static final byte[] OK = {(byte) 0x90, 0x00}, NOT_FOUND = {0x6A, (byte) 0x82},
            NO_CURRENT_FILE = {0x69, (byte) 0x86}, WRONG_OFFSET = {0x6B, 0x00}, UNKNOWN = {0x6D, 0x00};

    /** The chip the phone's NFC antenna reaches, or null when none is in the field. */
    public static volatile PassportChip inField;

    private final Map<Integer, byte[]> files = new HashMap<>();
    private final boolean hasApplication;
    private boolean applicationSelected;
    private byte[] selected;

    /**
     * A chip holding the MRZ (its lines in one), or, for null, a chip without the passport
     * application.
     */
    public PassportChip(String mrz) {
        hasApplication = mrz != null;
        if (hasApplication) {
            files.put(0x011E, tlv(0x60, concat(tlv(0x5F01, "0107".getBytes()), tlv(0x5F36, "040000".getBytes()), tlv(0x5C, new byte[]{0x61}))));
            files.put(0x0101, tlv(0x61, tlv(0x5F1F, mrz.replace("\n", "").getBytes())));
        }
    }

    /** An NFC discovery of this chip, as the phone delivers it: it is in the field from now on. */
    public Intent discovered() {
        inField = this;
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    public synchronized byte[] answer(byte[] apdu) {
        if (apdu.length < 4) return UNKNOWN;
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        if (ins == 0xA4) {
            byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
            if (p1 == 0x04) {
                applicationSelected = hasApplication && Arrays.equals(data, APPLICATION);
                return applicationSelected ? OK : NOT_FOUND;
            }
            byte[] file = applicationSelected && data.length == 2 ? files.get(((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) : null;
            if (file == null) return NOT_FOUND;
            selected = file;
            return OK;
        }
        if (ins == 0xB0) {
            if (selected == null) return NO_CURRENT_FILE;
            int offset = (p1 << 8) | p2;
            int length = apdu.length > 4 && apdu[apdu.length - 1] != 0 ? apdu[apdu.length - 1] & 0xFF : 256;
            if (offset > selected.length) return WRONG_OFFSET;
            return concat(Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + length)), OK);
        }
        return UNKNOWN;
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) out.write(tag >> 8);
        out.write(tag);
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
