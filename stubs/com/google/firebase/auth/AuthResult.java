/*
 * Stand-in for Firebase Authentication, which no registry here serves. The sign-in service is not
 * rebuilt: the accounts live in memory for the life of the process.
 */
package com.google.firebase.auth;

/** The outcome of a sign-in or a link that succeeded; the callers read nothing from it. */
public class AuthResult {
}
