/*
 * Callback contract with one method for a text response and one for a failure.
 */
package com.prinodex.shanghailuzheng.fragments.makeroadgroup;

public abstract class RegisterListener {
	protected abstract void onSuccess(String response);
	protected abstract void onFailed(Throwable e);
}
