/*
 * Adapts the SIM SDK object to BleSender by passing each command to its synchronous write and
 * returning the reply bytes as is.
 */
package com.valrevia.ec.citizencard.util;

import com.valrevia.sim.sdk.ValreviaSim;

import valrevia.com.nzcardmanager.inter.BleSender;

public class MyBleSender implements BleSender {
    private ValreviaSim sim;

    public MyBleSender(ValreviaSim sim) {
        this.sim = sim;
    }

    @Override
    public byte[] sendData(byte[] cmd) {
        return sim.wirteSync(cmd);
    }
}
