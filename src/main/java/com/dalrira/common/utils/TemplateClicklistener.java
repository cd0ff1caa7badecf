/*
 * Holds a value given at construction and passes it, with the clicked view, to doClick on each
 * click.
 */
package com.dalrira.common.utils;

import android.view.View;

public abstract class TemplateClicklistener<E> implements View.OnClickListener {

	E paramE;

	public TemplateClicklistener(E e) {
		this.paramE=e;
	}

	@Override
	public void onClick(View v) {
		doClick(v, this.paramE);
	}

	protected abstract void doClick(View v, E param);
}
