/*
 * Single-method contract: implementers run onComplete when their work has finished.
 */
package com.velbevik.view.fragment.expense;

/**
 * Callback with no arguments, for signalling that an operation has finished.
 */
public interface ExpenseFormReadyListener {

	public void onComplete();
}
