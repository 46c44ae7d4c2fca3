// Stand-in for vivo push's IPushActionListener: the state (0 = success) after turning push on or off.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
