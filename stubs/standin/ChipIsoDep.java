package standin;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for the phone's NFC link to a chip: a shadow of IsoDep whose transceive reaches the
 * chip in the field; with none there, the tag is lost.
 */
@Implements(IsoDep.class)
public class ChipIsoDep extends ShadowIsoDep {

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws java.io.IOException {
        PassportChip chip = PassportChip.inField;
        if (chip == null) throw new TagLostException("Tag was lost.");
        return chip.answer(data);
    }
}
