package com.lormevio.events;

/**
 * Posted on the bus when the user logs in or out.
 */
public class AccountChangeEvent {
}
