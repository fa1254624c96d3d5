/*
 * Carries a product's data code, name and discount amount, all as strings, through plain getters
 * and setters. No value is checked or converted.
 */
package com.valrevia.ec.citizencard.bean;

public class ProductObj
{
    private String product_data_code;
    private String product_data_name;
    /**
     * The discount is kept as text, so any arithmetic on it has to parse it first, and an unset
     * value is null.
     */
    private String discount_amount;//折扣


    public String getProduct_data_code()
    {
        return product_data_code;
    }

    public void setProduct_data_code(String product_data_code)
    {
        this.product_data_code = product_data_code;
    }

    public String getProduct_data_name()
    {
        return product_data_name;
    }

    public void setProduct_data_name(String product_data_name)
    {
        this.product_data_name = product_data_name;
    }

    public String getDiscount_amount()
    {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount)
    {
        this.discount_amount = discount_amount;
    }
}
