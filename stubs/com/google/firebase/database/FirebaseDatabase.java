/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

	private static final FirebaseDatabase instance = new FirebaseDatabase();

	public static FirebaseDatabase getInstance() {
		return instance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(new ArrayList<String>());
	}
}
