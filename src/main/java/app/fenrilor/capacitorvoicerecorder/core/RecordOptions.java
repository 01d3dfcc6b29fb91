/*
 * Holds the directory and subdirectory pair used as recording options.
 */
package app.fenrilor.capacitorvoicerecorder.core;

public record RecordOptions(String directory, String subDirectory) {
}
