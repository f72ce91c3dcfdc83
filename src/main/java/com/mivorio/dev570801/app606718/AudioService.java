/*
 * Holds only the State enum of four player phases, declared from Preparing to Stopped.
 */
package com.mivorio.dev570801.app606718;

/**
 * The audio player whose state broadcasts AudioServiceReceiver reads.
 */
public class AudioService {
    public enum State {
        Preparing, Playing, Paused, Stopped
    }
}
