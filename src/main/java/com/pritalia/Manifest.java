package com.pritalia;

public final class Manifest {
    public static final class permission {
        /**
         * Prefixed with the application id com.pritalia.novalund.
         */
        public static final String C2D_MESSAGE = "com.pritalia.novalund.C2D_MESSAGE";
    }
}
