package com.captainjacksparrow.util;

/**
 * The status-word helper; {@code isEndOf9000} is the one in the ID-copy SDK's BytesUtil.
 */
public class BytesUtil extends com.valrevia.idcopytorcc.util.BytesUtil {
}
