// Stand-in for Realm's Java API (io.realm.annotations.PrimaryKey): Realm's native engine does not run on the JVM,
// so an in-memory store replaces it. Kept at run time so createObject(Class, Object) can find the key field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the key field of a model class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
