package app.fenrilor.capacitorvoicerecorder;

public final class R {
    private R() {}
}
