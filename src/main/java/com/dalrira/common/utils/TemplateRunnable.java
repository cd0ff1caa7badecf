/*
 * Runnable holding a constructor value that run passes to doRun.
 */
package com.dalrira.common.utils;

public abstract class TemplateRunnable<E> implements Runnable {

	E paramE;

	public TemplateRunnable(E e) {
		this.paramE=e;
	}

	@Override
	public void run() {
		doRun(this.paramE);
	}

	protected abstract void doRun(E param);
}
