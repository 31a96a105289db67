package com.pelrivia.sdk.events;

/**
 * Posted once per process when PelriviaService has location, beacon binding and Bluetooth
 * ready. It carries no data.
 */
public class ReadyEvents {

    public static ReadyEvents create() {
        return new ReadyEvents();
    }
}
