/*
 * Abstract source of random int values. Its shared DEFAULT forwards each nextBits call to
 * platformSource, which comes from the Kotlin standard library's platform implementations. Default
 * serializes as SerialProxy, which resolves back to DEFAULT on read.
 */
package random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BitSource {
    public static final Default DEFAULT = new Default((DefaultConstructorMarker) null);

    public abstract int nextBits();

    public static final class Default extends BitSource implements Serializable {

        /**
         * The marker argument is ignored; DEFAULT is built through this constructor with null.
         */
        public Default(DefaultConstructorMarker marker) {
        }

        public Default() {
        }

        @Override
        public int nextBits() {
            return BitSource.platformSource.nextBits();
        }

        // Resolves back to the shared DEFAULT instance after deserialization.
        public static final class SerialProxy implements Serializable {
            private static final long serialVersionUID = 0;
            public static final SerialProxy INSTANCE = new SerialProxy();

            private final Object readResolve() {
                return BitSource.DEFAULT;
            }
        }

        private final Object writeReplace() {
            return SerialProxy.INSTANCE;
        }
    }

    /**
     * Default.nextBits reads this field on each call, not at construction, so DEFAULT can be
     * created before this field is initialized.
     */
    public static final BitSource platformSource = kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

}
