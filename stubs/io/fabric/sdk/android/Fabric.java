/*
 * Stand-in for Fabric, which no registry here serves: it starts the kits that it is given and
 * keeps them for the life of the process.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

	private static final List<Object> kits = new ArrayList<>();

	public static void with(Context context, Object... started) {
		for (Object kit : started) {
			// Each call adds its kits here, while real Fabric sets up only on its first call.
			kits.add(kit);
		}
	}

	/** The kit of this class that was started last, or null. */
	public static <T> T getKit(Class<T> type) {
		for (int i = kits.size() - 1; i >= 0; i--) {
			if (type.isInstance(kits.get(i))) {
				return type.cast(kits.get(i));
			}
		}
		return null;
	}
}
