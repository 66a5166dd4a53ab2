// Stand-in for Baidu's location SDK listener: receives the client's answer.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
