package com.gl;

/**
 * An input event queued for the GL thread.
 */
public class Event {
}
