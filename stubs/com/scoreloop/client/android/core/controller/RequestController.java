/*
 * Stand-in for the Scoreloop online leaderboard service, which is not rebuilt here: the request
 * handed to a RequestControllerObserver when a score has been kept.
 */
package com.scoreloop.client.android.core.controller;

public class RequestController {
}
