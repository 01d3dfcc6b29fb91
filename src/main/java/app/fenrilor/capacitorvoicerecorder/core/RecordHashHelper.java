/*
 * Folds two nullable values into one hash, with null counting as zero.
 */
package app.fenrilor.capacitorvoicerecorder.core;

import java.util.Objects;

public final class RecordHashHelper {
    public static int combineHash(Object headObject, Object valueObject) {
        return Objects.hashCode(headObject) * 31 + Objects.hashCode(valueObject);
    }
}
