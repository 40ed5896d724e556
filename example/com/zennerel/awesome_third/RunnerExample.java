/*
 * The start: does the runner's part under Robolectric, as GameMaker's runner does on a device. It
 * launches RunnerActivity, creates the three extension classes by their no-argument constructors,
 * then plays the script that the system property "script" names (see README.md).
 */
package com.zennerel.awesome_third;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each line of the script is tab-separated. The first field names an extension function, or is
 * "open" followed by a URI. Its output is echoed to standard output together with the returned
 * value, the async events posted, any exception and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnerExample {

	/**
	 * These are set by launch and read by the GameTest subclasses, which call extension functions
	 * on them directly. Each launch replaces all three.
	 */
	public static FirebaseGM firebase;
	public static gmdevbloggamemakerfirebasedynamiclinks dynamicLinks;
	public static gmdevbloggamemakerfirebaseperformancemonitoring performance;
	/**
	 * This is the index in RunnerJNILib.events of the first event that idle has not yet handed
	 * out.
	 */
	private static int eventsRead;

	/** Starts the runner's activity, then creates the extensions as the runner does. */
	public static void launch() {
		// setup() takes the activity through create, start and resume before any extension exists,
		// as on a device.
		Robolectric.buildActivity(RunnerActivity.class).setup();
		firebase = new FirebaseGM();
		dynamicLinks = new gmdevbloggamemakerfirebasedynamiclinks();
		performance = new gmdevbloggamemakerfirebaseperformancemonitoring();
		// Events already in the list are never returned by idle. This includes those from earlier
		// launches in the same JVM.
		eventsRead = RunnerJNILib.events.size();
	}

	/** Runs the main looper until it is idle, and gives the async events posted since the last call. */
	public static List<RunnerJNILib.AsyncEvent> idle() {
		// This runs the tasks queued on the main looper, including tasks they queue in turn.
		// Callbacks that post events therefore finish before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The events are copied because subList is only a view. Adding to the list later would
		// make that view unusable.
		List<RunnerJNILib.AsyncEvent> posted = new ArrayList<>(RunnerJNILib.events.subList(eventsRead, RunnerJNILib.events.size()));
		eventsRead = RunnerJNILib.events.size();
		return posted;
	}

	@Test
	public void play() throws Exception {
		String script = System.getProperty("script");
		if (script == null) {
			throw new IllegalArgumentException("Name the script to play with -Dscript=FILE");
		}
		// This sends android.util.Log output to standard output, so the extensions' log lines
		// appear between the echoed script lines.
		ShadowLog.stream = System.out;
		launch();
		int toasts = 0;
		for (String line : Files.readAllLines(Paths.get(script))) {
			// Only a # in the first column marks a comment. The indented line "  #x" is not
			// skipped: it is sent as a call and reported as a NoSuchMethodException.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The limit -1 keeps trailing empty fields. For example, "f<TAB>x<TAB>" gives three
			// parts and so matches a two-parameter function whose last argument is empty.
			String[] parts = line.split("\t", -1);
			System.out.println("> " + String.join(" | ", parts));
			try {
				if ("open".equals(parts[0])) {
					// This only swaps the activity's intent for a VIEW intent. An extension sees
					// the link when a later line calls it, as DynamicLinksTest does with
					// firebase_dynamic_links_init.
					RunnerActivity.CurrentActivity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
				} else {
					call(parts);
				}
			} catch (Exception e) {
				// Method.invoke wraps whatever the extension throws in InvocationTargetException,
				// so the cause is printed instead. Other failures print as they are: an unknown
				// function, a bad number, or an open line with no URI.
				System.out.println("  exception " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
			// Idling sits outside the first try, so queued work still runs after a failed call.
			// Exceptions thrown by looper tasks are reported here.
			try {
				for (RunnerJNILib.AsyncEvent event : idle()) {
					System.out.println("  event " + event.type + " " + new JSONObject(event.map));
				}
			} catch (RuntimeException e) {
				System.out.println("  exception " + e);
			}
			// Only the count is compared, so a line that shows two toasts prints just the latest
			// one.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Calls the extension function named first, with each argument turned into its parameter's type. */
	private static void call(String[] parts) throws Exception {
		// The extensions are searched in this fixed order. The first method with a matching name
		// and parameter count is used, and the rest are ignored.
		for (Object extension : new Object[] {firebase, dynamicLinks, performance}) {
			for (Method method : extension.getClass().getDeclaredMethods()) {
				if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
					Object[] arguments = new Object[parts.length - 1];
					for (int i = 0; i < arguments.length; i++) {
						// Only double parameters are parsed; every other parameter receives the
						// raw field. For a double parameter, "2.5" becomes 2.5, while "abc" throws
						// NumberFormatException, which play prints.
						arguments[i] = method.getParameterTypes()[i] == double.class ? (Object) Double.parseDouble(parts[i + 1]) : parts[i + 1];
					}
					Object value = method.invoke(extension, arguments);
					// A function with a return type prints its value, even when that value is
					// null.
					if (method.getReturnType() != void.class) {
						System.out.println("  returned " + value);
					}
					return;
				}
			}
		}
		// This is reached when no extension declares a function with that name and that number of
		// parameters.
		throw new NoSuchMethodException(parts[0] + " with " + (parts.length - 1) + " arguments");
	}
}
