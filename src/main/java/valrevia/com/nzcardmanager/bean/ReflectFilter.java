/*
 * Tells BaseBean.toString to skip synthetic fields and any field named serialVersionUID.
 */
package valrevia.com.nzcardmanager.bean;

import java.lang.reflect.Field;

public class ReflectFilter {

	public static boolean ignoreField(Field field) {

		
		if(field.isSynthetic() || field.getName().equals("serialVersionUID")) {
			return true;
		}
		return false;
	}
}
