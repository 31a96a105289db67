package com.pelrivia.sdk.events;

/**
 * Posted once the user has answered the Bluetooth prompt, whatever the answer. It carries no data.
 */
public class BluetoothStateEvent {

    public static BluetoothStateEvent create() {
        return new BluetoothStateEvent();
    }
}
