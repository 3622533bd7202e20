package com.torrira.melon.util;

import java.util.concurrent.TimeUnit;

/**
 * Measures elapsed time with System.nanoTime.
 */
public class Stopwatch {
	private boolean running;
	private long startTick;
	private long elapsedNanos;

	public boolean isRunning() {
		return running;
	}

	public Stopwatch start() {
		if (running) {
			throw new IllegalStateException("This stopwatch is already running.");
		}
		running = true;
		startTick = System.nanoTime();
		return this;
	}

	public Stopwatch stop() {
		if (!running) {
			throw new IllegalStateException("This stopwatch is already stopped.");
		}
		elapsedNanos += System.nanoTime() - startTick;
		running = false;
		return this;
	}

	public Stopwatch reset() {
		elapsedNanos = 0;
		running = false;
		return this;
	}

	public long elapsed(TimeUnit unit) {
		long nanos = running ? elapsedNanos + System.nanoTime() - startTick : elapsedNanos;
		return unit.convert(nanos, TimeUnit.NANOSECONDS);
	}

	@Override
	public String toString() {
		return elapsed(TimeUnit.MILLISECONDS) + " ms";
	}
}
