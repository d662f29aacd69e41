/*
 * Maps a bridge status code to a pay result code and sends it, with the message, to the owner's
 * host.
 */
package com.obbedex.services.external.hex;

class ResultDispatcher implements Runnable
{
    final BridgeCallback owner;
    final int code;
    final String message;

    ResultDispatcher(BridgeCallback owner, int code, String message)
    {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run()
    {
        // map the bridge status code to the pay result code
        int resultCode = 0;
        // 0 gives 1, 10 gives 2, 12 gives 3, and any other code gives 0.
        if (code == 0) {
            resultCode = 1;
        } else if (code == 10) {
            resultCode = 2;
        } else if (code == 12) {
            resultCode = 3;
        }

        this.owner.host.notifyPayResult(owner.context, resultCode, message, owner.callback);
    }
}
