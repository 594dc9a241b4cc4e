package com.galsara.ojwl;

public final class Manifest {

    /**
     * Permission names kept as plain constants. The download ones use the com.jallemex
     * namespace, and the push one uses the app's package.
     */
    public static final class permission {

    	public static final String ACCESS_DOWNLOAD_MANAGER = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
        public static final String JPUSH_MESSAGE = "com.galsara.ojwl.permission.JPUSH_MESSAGE";
        // Signature level: the lock broadcasts' receivers take only senders that hold it.
        public static final String LOCK_BROADCAST = "com.galsara.ojwl.permission.LOCK_BROADCAST";
    }
}
