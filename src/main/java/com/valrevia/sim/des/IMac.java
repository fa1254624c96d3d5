package com.valrevia.sim.des;

public interface IMac {

    /** CBC-MAC of the input (a whole number of 8-byte blocks) under the key, from the IV. */
    byte[] getMac(byte[] input, byte[] key, byte[] iv);
}
