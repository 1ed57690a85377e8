package com.pritalia.service.polestar;

import com.polestar.naomicroservice.lib.NaoMicroService;

public class MyNaoMicroService extends NaoMicroService {
    /**
     * Returned until onCreate replaces it with the service instance being created.
     */
    private static MyNaoMicroService instance = new MyNaoMicroService();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyNaoMicroService getInstance() {
        return instance;
    }
}
