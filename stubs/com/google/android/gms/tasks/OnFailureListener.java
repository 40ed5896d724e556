/* Stand-in for Play services tasks: called with the exception once a task has failed. */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {
	void onFailure(@NonNull Exception e);
}
