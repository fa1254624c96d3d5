package com.csii.powerenter;

/**
 * STAND-IN (stubs/): the bank secure keyboard's attribute set (not served
 * by a registry). The fields the pay screens set; PEEditText reads name, clearWhenOpenKbd,
 * whenMaxCloseKbd and maxLength, the others are kept for the callers only.
 */
public class PEEditTextAttrSet {
    public String name;
    public boolean clearWhenOpenKbd;
    public int softkbdType;
    public int softkbdMode;
    public boolean kbdRandom;
    public boolean kbdVibrator;
    public boolean whenMaxCloseKbd;
    public int minLength;
    public int maxLength;
    public boolean inScrollView;
    public boolean immersiveStyle;
    public int encryptType;
}
