/*
 * Reads the chip over raw APDUs. It selects the application and reads EF.COM, then reads each data
 * group from 1 to 16 that is both flagged in the scenario's ePassportDataGroups and listed in
 * COM's tag list, in chunks of at most 224 bytes. A file that can't be read ends the reading with
 * the no-answer code. Only DG1's MRZ becomes fields.
 */
package standin;

import com.ralnevio.core.RequestResponse;
import com.ralnevio.documentreader.api.enums.eRFID_NotificationAndErrorCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The engine stand-in's chip reading: selects the passport application, reads EF.COM and the data
 * groups that the scenario enables and the chip holds, and turns DG1's MRZ into text fields.
 * APDUs go through the tag transceiver, or through the sender's command 100 when the tag answers
 * nothing. Each file's progress is notified as 0x30000 plus its code, value 0 at its start and 100
 * at its end.
 */
class RfidReading {

    private static final int COM = 23;
    private final Object transceiver;

    private RfidReading(Object transceiver) {
        this.transceiver = transceiver;
    }

    static String read(Object transceiver, String mask) throws Exception {
        return new RfidReading(transceiver).read(mask);
    }

    private String read(String mask) throws Exception {
        String scenario = (String) call(transceiver, "requestValues", new Class<?>[]{String.class}, mask);
        RequestResponse asked = Engine.send(102, new JSONObject().put("scenario", scenario == null ? mask : scenario).toString(), null);
        JSONObject groups = new JSONObject(scenario == null ? mask : scenario).optJSONObject("ePassportDataGroups");
        byte[] answer = apdu(PassportChip.concat(new byte[]{0x00, (byte) 0xA4, 0x04, 0x0C, 0x07}, PassportChip.APPLICATION));
        if (answer == null) return failure(eRFID_NotificationAndErrorCodes.RFID_ERROR_NO_CHIP_ANSWER);
        if (!ok(answer) || asked == null) return failure(eRFID_NotificationAndErrorCodes.RFID_ERROR_APPLICATION_NOT_FOUND);

        byte[] com = readFile(COM, 0x011E);
        if (com == null) return failure(eRFID_NotificationAndErrorCodes.RFID_ERROR_NO_CHIP_ANSWER);
        byte[] tags = value(com, 0x5C);
        String mrz = null;
        for (int group = 1; group <= 16; group++) {
            if (!groups.optBoolean("DG" + group) || !contains(tags, group == 1 ? 0x61 : 0x60 + group)) continue;
            byte[] file = readFile(group, 0x0100 + group);
            if (file == null) return failure(eRFID_NotificationAndErrorCodes.RFID_ERROR_NO_CHIP_ANSWER);
            if (group == 1) mrz = new String(value(file, 0x5F1F));
        }
        JSONArray containers = new JSONArray();
        if (mrz != null) containers.put(new JSONObject().put("result_type", 15).put("light", 0).put("page_idx", 0)
                .put("ListVerifiedFields", new JSONObject().put("pFieldMaps", fields(mrz))));
        return new JSONObject().put("ProcessingFinished", 1).put("resultRfid", eRFID_NotificationAndErrorCodes.RFID_ERROR_NO_ERROR)
                .put("ContainerList", new JSONObject().put("List", containers)).toString();
    }

    private static String failure(int code) throws JSONException {
        return new JSONObject().put("ProcessingFinished", 1).put("resultRfid", code)
                .put("ContainerList", new JSONObject().put("List", new JSONArray())).toString();
    }

    /** The MRZ of DG1, its lines run together, as text fields from the chip. */
    private static JSONArray fields(String mrz) throws JSONException {
        int line = mrz.length() == 90 ? 30 : mrz.length() / 2;
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < mrz.length(); i += line) lines.append(mrz, i, i + line).append('\n');
        JSONArray maps = new JSONArray();
        List<Mrz.Field> fields = Mrz.read(lines.toString(), "DD.MM.YYYY");
        for (Mrz.Field field : fields == null ? Arrays.<Mrz.Field>asList() : fields) {
            JSONArray matrix = new JSONArray().put(0).put(field.validity);
            for (int i = 2; i < 10; i++) matrix.put(0);
            maps.put(new JSONObject().put("wFieldType", field.type).put("wLCID", 0).put("Field_RFID", field.value).put("Matrix", matrix));
        }
        return maps;
    }

    /** Selects and reads one file, with its progress notified; null when the chip stops answering. */
    private byte[] readFile(int code, int fileId) throws Exception {
        notify(0x30000 + code, 0);
        byte[] answer = apdu(new byte[]{0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, (byte) (fileId >> 8), (byte) fileId});
        if (answer == null || !ok(answer)) return null;
        byte[] head = apdu(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x04});
        if (head == null || !ok(head) || head.length < 6) return null;
        int headerLength = 2 + ((head[1] & 0xFF) > 0x80 ? (head[1] & 0x7F) : 0);
        // The first four bytes hold the outer tag and its BER length. For 6C 82 01 2A the header
        // is 2 + 2 = 4 bytes and the total is 4 + 0x012A = 302, so the reads below take 224 and
        // then 78 bytes.
        int total = headerLength + ((head[1] & 0xFF) < 0x80 ? head[1] & 0xFF : (head[1] & 0xFF) == 0x81 ? head[2] & 0xFF : ((head[2] & 0xFF) << 8) | (head[3] & 0xFF));
        byte[] file = new byte[0];
        while (file.length < total) {
            int length = Math.min(224, total - file.length);
            byte[] part = apdu(new byte[]{0x00, (byte) 0xB0, (byte) (file.length >> 8), (byte) file.length, (byte) length});
            if (part == null || !ok(part)) return null;
            file = PassportChip.concat(file, Arrays.copyOf(part, part.length - 2));
        }
        notify(0x30000 + code, 100);
        return file;
    }

    /** The chip's answer: through the tag, or the sender's command 100 when the tag answers nothing. */
    private byte[] apdu(byte[] command) throws Exception {
        byte[] answer = (byte[]) call(transceiver, "transcieve", new Class<?>[]{byte[].class}, (Object) command);
        if (answer != null && answer.length == 0) {
            RequestResponse response = Engine.send(100, null, command);
            answer = response == null || response.command != 0 ? null : response.buffer;
        }
        return answer == null || answer.length < 2 ? null : answer;
    }

    private void notify(int code, int value) throws Exception {
        call(transceiver, "updateStatus", new Class<?>[]{int.class, int.class}, code, value);
        Engine.send(101, new JSONObject().put("code", code).put("value", value).toString(), null);
    }

    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    private static boolean ok(byte[] answer) {
        return answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0x00;
    }

    /** The value of the first element with the tag inside the TLV structure, or an empty array. */
    private static byte[] value(byte[] tlv, int wanted) {
        int i = 0;
        while (i < tlv.length) {
            int tag = tlv[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) tag = (tag << 8) | (tlv[i++] & 0xFF);
            int length = tlv[i++] & 0xFF;
            if (length == 0x81) length = tlv[i++] & 0xFF;
            else if (length == 0x82) length = ((tlv[i++] & 0xFF) << 8) | (tlv[i++] & 0xFF);
            if (tag == wanted) return Arrays.copyOfRange(tlv, i, i + length);
            if ((tag & 0x20) == 0) i += length;
        }
        return new byte[0];
    }

    private static boolean contains(byte[] data, int value) {
        for (byte b : data) if ((b & 0xFF) == value) return true;
        return false;
    }
}
