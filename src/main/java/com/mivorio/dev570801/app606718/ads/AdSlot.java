/*
 * CONTENT is the only value, so every banner goes in the content slot.
 */
package com.mivorio.dev570801.app606718.ads;

/**
 * Where on a screen a banner ad goes.
 */
public enum AdSlot {
    CONTENT
}
