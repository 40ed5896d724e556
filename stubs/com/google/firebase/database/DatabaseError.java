/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves. The database server
 * is not rebuilt: one JSON tree lives in memory for the life of the process.
 */
package com.google.firebase.database;

/** Handed to onCancelled. The stand-in has no rules that refuse a read, so it never makes one. */
public class DatabaseError {
}
