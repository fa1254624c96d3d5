/*
 * Holds one frame's outcome from the detection session, filled in place by parse so that the same
 * instance can be parsed into again. parse clears the action lists before refilling them. It
 * reports true only when the text is valid and the current action index points into those lists.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's verdict on one frame, parsed from the JSON that SessionManager.appendFrame returns:
 * {"return_code":0,"current_action_index":0,"action_types":[..],"action_values":[..],"frame_status":1,
 * "calc_cost":3,"is_action_changed":false}
 */
public class FrameResult {

    public int returnCode;
    public int currentActionIndex;
    public List<Integer> actionTypes = new ArrayList<>();
    public List<Integer> actionValues = new ArrayList<>();
    public int frameStatus;
    public int calcCost;
    public boolean isActionChanged;

    /**
     * @return false when the text is not a result (nothing is then reported for the frame)
     */
    public boolean parse(String result) {
        if (result == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            returnCode = json.getInt("return_code");
            currentActionIndex = json.getInt("current_action_index");
            JSONArray types = json.getJSONArray("action_types");
            JSONArray values = json.getJSONArray("action_values");
            // Cleared so that a reused instance does not keep the previous frame's actions.
            actionTypes.clear();
            actionValues.clear();
            for (int i = 0; i < types.length(); i++) {
                actionTypes.add(types.getInt(i));
                // Values are read at the types' indices, so a values array shorter than the types
                // array throws JSONException and parse returns false.
                actionValues.add(values.getInt(i));
            }
            frameStatus = json.getInt("frame_status");
            // Optional keys: a missing calc_cost reads as 0, and a missing is_action_changed reads
            // as false.
            calcCost = json.optInt("calc_cost");
            isActionChanged = json.optBoolean("is_action_changed");
            // Rejects an index outside the lists: with three action types, index 3 or -1 gives
            // false. Fields set before a failure keep their new values, so a false result means
            // the object should not be read.
            return currentActionIndex >= 0 && currentActionIndex < actionTypes.size();
        } catch (JSONException e) {
            return false;
        }
    }
}
