/*
 * The callback a SeedingRequest carries between processes as a binder. Stub is the Binder side;
 * asInterface gives the local object in the same process and a proxy of the binder otherwise.
 */
package callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface SeedingCallback extends IInterface {

    abstract class Stub extends Binder implements SeedingCallback {
        private static final String DESCRIPTOR = "callback.SeedingCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SeedingCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SeedingCallback) {
                return (SeedingCallback) local;
            }
            return () -> binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
