package jalderex.com;

/**
 * Values of the app's key-value store (Jalderex_Lib.DB).
 */
public class Jalderex_DB {

    public static class NoSql {

        public static class Value {

            private final Object object;

            public Value(Object object) {
                this.object = object;
            }

            /**
             * The stored value, or null when the key holds nothing.
             */
            public Object object() {
                return object;
            }
        }
    }
}
