/*
 * Stand-in for GameMaker's runner: the social base class that FirebaseGM extends. The runner's
 * own class holds nothing that this extension calls.
 */
package com.zennerel.awesome_third;

public class RunnerSocial {
}
