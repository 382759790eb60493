/*
 * Starts the Activity class cls from context with an explicit Intent that carries no extras or
 * flags.
 */
package com.business.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

	public static void forwardIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}
