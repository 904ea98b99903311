// Stand-in for Realm's Java API (io.realm.exceptions.RealmException): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Unchecked, as in Realm.
package io.realm.exceptions;

/** A failure of the store. */
public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
