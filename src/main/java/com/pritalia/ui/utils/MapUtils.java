/*
 * Parses parking-lot strings to find the nearest lot on a floor or to build a map of positions.
 * Each string holds semicolon-separated records; each record is a colon-separated list in which
 * fields 2 to 4 are x, y and z and field 5 is the layer name. A location's floor can be derived
 * from its altitude by matching it against the configured floor altitudes. A static list caches
 * which floors hold parking.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.location.Location;

import com.pritalia.R;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapUtils {

    /**
     * Filled once by isFloorContainsParking and reused by every later call; setting it to null
     * makes the next call rebuild it from its argument.
     */
    public static List<String> listFloorsWithParking;

    public static String[] calculateNearestLocation(Context context, String parkingLots, Location location) {
        return calculateNearestLocation(context, parkingLots, location, null);
    }

    /**
     * Returns fields 0 and 1 of the closest record on the layer, plus that layer name, or three
     * nulls when the string is empty or no record's layer matches. Distance is planar Euclidean on
     * longitude and latitude, and ties keep the earlier record. Each record needs at least six
     * fields for the indexing below.
     */
    public static String[] calculateNearestLocation(Context context, String parkingLots, Location location, String layerName) {
        String[] parkingLotInfos = null;
        if (StringUtils.isNotEmpty(parkingLots)) {
            parkingLotInfos = parkingLots.split(";");
        }
        String[] result = new String[3];
        double min = -1;
        double x = location.getLongitude();
        double y = location.getLatitude();
        // Without a layer name, the altitude must equal a configured floor altitude exactly. The
        // layer is then that altitude divided by the floor spacing using integer division, e.g. 8
        // with a spacing of 4 gives "2". If nothing matches, layerName stays null and no record is
        // selected.
        if (layerName == null) {
            int[] floorAltitudes = context.getResources().getIntArray(
                    R.array.conf_centre_geoloc_polestar_altitudes);
            for (int floorAltitude : floorAltitudes) {
                if (location.getAltitude() == floorAltitude) {
                    int distanceBetweenFloors =
                            context.getResources().getInteger(R.integer.conf_geoloc_polestar_distance_between_floors);
                    layerName = Integer.toString(floorAltitude / distanceBetweenFloors);
                    break;
                }
            }
        }
        if (parkingLotInfos != null) {
            for (int i = 0; i < parkingLotInfos.length; i++) {
                String[] infos = parkingLotInfos[i].split(":");
                double placeX = Double.parseDouble(infos[2]);
                double placeY = Double.parseDouble(infos[3]);
                String placeLayerName = infos[5];
                if (placeLayerName.equals(layerName)) {
                    // A value of -1 means no candidate has been taken yet; real distances are
                    // never negative.
                    if (min == -1) {
                        min = Math.sqrt(Math.pow(x - placeX, 2) + Math.pow(y - placeY, 2));
                        result[0] = infos[0];
                        result[1] = infos[1];
                        result[2] = placeLayerName;
                    } else {
                        double distance = Math.sqrt(Math.pow(x - placeX, 2) + Math.pow(y - placeY, 2));
                        if (distance < min) {
                            min = distance;
                            result[0] = infos[0];
                            result[1] = infos[1];
                            result[2] = placeLayerName;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only the first call's floorsWithParking is split and stored. Later arguments are ignored,
     * and the answer comes from the cached list, where floorName must match an entry exactly.
     */
    public static boolean isFloorContainsParking(String floorsWithParking, String floorName) {
        if (listFloorsWithParking == null) {
            listFloorsWithParking = new ArrayList<String>();
            String[] list = floorsWithParking.split(";");
            for (int i = 0; i < list.length; i++) {
                listFloorsWithParking.add(list[i]);
            }

        }
        return listFloorsWithParking.contains(floorName);
    }

    /**
     * Maps each record's x, y and z, set as longitude, latitude and altitude, to its layer name;
     * an empty string gives an empty map. If two records give keys that compare equal, the later
     * record's layer replaces the earlier one.
     */
    public static HashMap<VgPosition, String> getListParkingLocationFromString(String parkingLots) {
        HashMap<VgPosition, String> map = new HashMap<VgPosition, String>();
        String[] parkingLotInfos = null;
        if (StringUtils.isNotEmpty(parkingLots)) {
            parkingLotInfos = parkingLots.split(";");
        }
        if (parkingLotInfos != null) {
            for (int i = 0; i < parkingLotInfos.length; i++) {
                String[] infos = parkingLotInfos[i].split(":");
                double placeX = Double.parseDouble(infos[2]);
                double placeY = Double.parseDouble(infos[3]);
                double placeZ = Double.parseDouble(infos[4]);
                VgPosition location = new VgPosition();
                location.setMXOrLongitude(placeX);
                location.setMYOrLatitude(placeY);
                location.setMZOrAltitude(placeZ);
                map.put(location, infos[5]);
            }
        }
        return map;
    }

}
