// Stand-in for Baidu's location SDK client options: only whether an address is wanted.
package com.baidu.location;

public class LocationClientOption {
    boolean mIsNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
