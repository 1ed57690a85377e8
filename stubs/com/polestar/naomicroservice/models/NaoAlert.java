// Stand-in for Polestar's NAO micro service SDK (com.polestar.naomicroservice): it hands on the alerts that a run or test gives it.
package com.polestar.naomicroservice.models;

/** An alert of the site, such as entering it or its car park; the SDK's details are not kept. */
public class NaoAlert {
    private final String mName;

    public NaoAlert(int id, String name, String message, NaoZone zone, Long validFrom, Long validUntil) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
