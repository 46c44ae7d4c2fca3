// Stand-in for the GDT ad SDK's AdData: what a loaded express ad holds.
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
