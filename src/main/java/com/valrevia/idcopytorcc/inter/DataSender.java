package com.valrevia.idcopytorcc.inter;

/**
 * Called on the executor thread, so an implementation may block until the card answers.
 */
public interface DataSender {

    /**
     * 发送数据sendData
     * @param sendData 发送的数据（通常是APDU指令）
     * @return response 返回值，通常是应用层返回的数据
     */
    byte[] sendData(byte[] sendData);
}
