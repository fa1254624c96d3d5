/*
 * Builds a toString for subclasses by reflection. It prints each field declared directly on the
 * runtime class as "name = value", skipping fields ReflectFilter ignores.
 */
package valrevia.com.nzcardmanager.bean;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class BaseBean {

	public String toString() {
		StringBuilder sb = new StringBuilder();
		Field[] fs = getClass().getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			f.setAccessible(true);

			String value = null;
			try {
				value = String.valueOf(f.get(this));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(TextUtils.isEmpty(value)) {
				continue;
			}

			// String.valueOf turns a null field into "null", so unset fields are skipped here.
			if(value.equals("null")) {
				continue;
			}

			if (!ReflectFilter.ignoreField(f)) {
				sb.append(f.getName() + " = " + value + " ");
			}
		}
		return sb.toString();
	}

}
