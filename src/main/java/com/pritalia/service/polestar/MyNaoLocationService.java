/*
 * Stores the location service instance in a static field when the service is created, for other
 * code to read.
 */
package com.pritalia.service.polestar;

import com.polestar.NaoLocationService;

public class MyNaoLocationService extends NaoLocationService {
    private static MyNaoLocationService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until onCreate has run, then the most recently created instance.
     */
    public static MyNaoLocationService getInstance() {
        return instance;
    }

}
