/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

/** The stand-in reports only onChildAdded, the one call that the extension acts on. */
public interface ChildEventListener {
	void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

	void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

	void onChildRemoved(DataSnapshot dataSnapshot);

	void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

	void onCancelled(DatabaseError databaseError);
}
