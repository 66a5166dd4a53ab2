// Stand-in for Baidu's location SDK result: a device fix plus the geocoder's address, if any.
package com.baidu.location;

import android.location.Location;

/**
 * Unlike Baidu's class, this one extends android.location.Location.
 */
public class BDLocation extends Location {
    String mAddrStr;

    BDLocation(Location fix) {
        super(fix);
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}
