/*
 * Sets up the app's default Realm once per process: it registers the default configuration at
 * schema version 6 with a step-by-step migration, and registers the Trip and CreditCard classes
 * with PrimaryKeyFactory on field "objectId". Any code calling Realm.getDefaultInstance depends on
 * init having run first.
 */
package lct.vdispatch.appBase.busServices;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import lct.vdispatch.appBase.dtos.CreditCard;
import lct.vdispatch.appBase.dtos.Trip;
import lct.vdispatch.appBase.utils.PrimaryKeyFactory;

public class DataManager {
    /**
     * Guarded by the class lock through the synchronized init, so repeated or concurrent calls run
     * the setup only once.
     */
    private static boolean sInitialized = false;

    public static synchronized void init(Context context) {
        if (sInitialized)
            return;

        // Realm.init has to come before building the configuration and before any Realm instance
        // is opened.
        Realm.init(context);

        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(6)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(config);

        // Both classes are registered under the same field name, "objectId".
        PrimaryKeyFactory.getInstance()
                .manage(CreditCard.class, "objectId")
                .manage(Trip.class, "objectId");

        sInitialized = true;
    }

    /**
     * Steps run in sequence. A database below version 5 first gains the Trip fields, then
     * oldVersion is set to 5, so the Driver step also runs. Example: from 4, both steps apply;
     * from 5, only the Driver fields are added.
     */
    private static class Migration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // DynamicRealm exposes an editable schema
            RealmSchema schema = realm.getSchema();

            // Migrate to version 5: Trip
            if (oldVersion < 5) {
                // Links to the existing CreditCard class, so that class must already be in the
                // schema when this step runs.
                schema.get("Trip")
                        .addField("cancelable", Boolean.class)
                        .addField("app_Version", int.class)
                        .addField("app_PayByCC_Brand", String.class)
                        .addField("app_PrePaymentFeePercent", double.class)
                        .addRealmObjectField("app_PrePaymentCreditCard", schema.get("CreditCard"))
                        .addField("app_PrePaymentCC_Last4", String.class)
                        .addField("app_PrePaymentCC_ObjectID", Long.class)
                        .addField("app_PrePaymentID", String.class)
                        .addField("app_PrePaymentAmount", double.class)
                        .addField("paidFee", Double.class)
                        .addField("paidFeePercent", Double.class)
                        .addField("paidCC_Last4", String.class);

                oldVersion = 5;
            }

            // Migrate to version 6: Driver
            if (oldVersion == 5) {
                schema.get("Driver")
                        .addField("vehicleColor", String.class)
                        .addField("vehicleModel", String.class);
            }
        }
    }
}
