/*
 * Checks two record helpers: buildToString writes a class's simple name with each
 * semicolon-separated name paired to its value, and combineHash folds two values into one hash in
 * which position matters and null counts as zero.
 */
package app.fenrilor.capacitorvoicerecorder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RecordHelpersTest {
    @Test
    public void buildToStringPairsEachNameWithItsValue() {
        RecordOptions options = new RecordOptions("DOCUMENTS", null);
        // The names come as one string split at semicolons and are paired with the array in order,
        // and a null value is printed as "null".
        assertEquals("RecordOptions[directory=DOCUMENTS, subDirectory=null]", RecordToStringHelper.buildToString(
                new Object[] {options.directory(), options.subDirectory()}, RecordOptions.class, "directory;subDirectory"));
        assertEquals("RecordOptions[]",
                RecordToStringHelper.buildToString(new Object[0], RecordOptions.class, ""));
    }

    @Test
    public void combineHashCountsNullAsZeroAndKeepsOrder() {
        assertEquals(0, RecordHashHelper.combineHash(null, null));
        assertEquals("b".hashCode(), RecordHashHelper.combineHash(null, "b"));
        assertEquals("a".hashCode() * 31, RecordHashHelper.combineHash("a", null));
        // With "a" at 97 and "b" at 98, the asserts give 97*31+98 = 3105 against 98*31+97 = 3135.
        assertNotEquals(RecordHashHelper.combineHash("a", "b"), RecordHashHelper.combineHash("b", "a"));
    }
}
