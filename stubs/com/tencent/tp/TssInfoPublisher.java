// Stand-in for the ACE anti-cheat SDK's detection-report publisher (com.tencent.tp.TssInfoPublisher):
// only the receiver type that AceManager implements; the stand-in engine publishes nothing.
package com.tencent.tp;

public class TssInfoPublisher {
    public interface TssInfoReceiver {
        void onReceive(int type, String info);
    }
}
