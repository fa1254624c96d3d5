/*
 * Holds the three fields decoded from one packet header byte: a 2-bit type, a 1-bit end flag and a
 * 5-bit sequence number, which DecodeComm.DecodeHead fills in.
 */
package com.valrevia.sim.sdk.pack;

/*
 *消息内容类
 */
public class BeanComm {
    private int mType;
    private boolean mFlag;
    private int mNum;

    //设置类型属性
    public void setType(int Type) {
        mType = Type;
    }

    //获取类型属性
    public int getType() {
        return this.mType;
    }

    //设置标志属性
    public void setFlag(boolean bool) {
        mFlag = bool;
    }

    //获取标志属性
    public boolean getFlag() {
        return this.mFlag;
    }

    //设置包序列号
    public void setNum(int Num) {
        mNum = Num;
    }

    //获取包序列号
    public int getNum() {
        return this.mNum;
    }

}
