package com.pritalia.service.polestar;

import com.polestar.naomicroservice.lib.NaoMicroService;

public class MyNaoMicroService extends NaoMicroService {
    /**
     * Null until onCreate sets it to the service instance being created.
     */
    private static MyNaoMicroService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyNaoMicroService getInstance() {
        return instance;
    }
}
