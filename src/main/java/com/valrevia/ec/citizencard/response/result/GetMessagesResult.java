/*
 * Holds a list of MessageObj rows, set and read through a plain setter and getter that store and
 * return the same list reference.
 */
package com.valrevia.ec.citizencard.response.result;

import com.valrevia.ec.citizencard.bean.MessageObj;

import java.util.ArrayList;

public class GetMessagesResult {

    private ArrayList<MessageObj> rows;

    public ArrayList<MessageObj> getRows() {
        return rows;
    }

    public void setRows(ArrayList<MessageObj> rows) {
        this.rows = rows;
    }
}
