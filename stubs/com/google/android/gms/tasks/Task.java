/*
 * Stand-in for Play services tasks. The stand-in services answer at once, so a task is made
 * complete, with a result or an exception. Each listener added, with or without an Activity, is
 * posted to the main looper and never run inline.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

	private final T result;
	private final Exception exception;

	private Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> success(T result) {
		return new Task<>(result, null);
	}

	public static <T> Task<T> failure(Exception exception) {
		return new Task<>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public T getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception);
		}
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		post(() -> listener.onComplete(this));
		return this;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
		if (isSuccessful()) {
			post(() -> listener.onSuccess(result));
		}
		return this;
	}

	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<T> listener) {
		return addOnSuccessListener(listener);
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (!isSuccessful()) {
			post(() -> listener.onFailure(exception));
		}
		return this;
	}

	public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
		return addOnFailureListener(listener);
	}

	/** Runs on the main looper after whatever is already queued there. */
	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
