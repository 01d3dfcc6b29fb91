/*
 * Provides the shared toString body for records, pairing each listed field name with the value at
 * the same position.
 */
package app.fenrilor.capacitorvoicerecorder.core;

/**
 * Renders record values as {@code Name[field=value, ...]} from a
 * semicolon-separated list of field names.
 */
public final class RecordToStringHelper {

    public static String buildToString(Object[] values, Class<?> clazz, String names) {
        // Empty names yield no fields, so the output is just "Name[]"; names of "a;b" with
        // values {1, 2} give "Name[a=1, b=2]".
        String[] fieldNames = names.isEmpty() ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        builder.append(clazz.getSimpleName()).append("[");
        for (int index = 0; index < fieldNames.length; index++) {
            // The values array must have at least as many entries as there are names.
            builder.append(fieldNames[index]).append("=").append(values[index]);
            if (index != fieldNames.length - 1) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
