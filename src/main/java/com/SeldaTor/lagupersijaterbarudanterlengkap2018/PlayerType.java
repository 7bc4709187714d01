package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

/**
 * How the player gets its audio. Tracks are streamed (or played from assets and the cache).
 */
public enum PlayerType {
    STREAM
}
