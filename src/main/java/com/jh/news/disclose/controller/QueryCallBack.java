package com.jh.news.disclose.controller;

import com.jh.persistence.db.DBExecutorHelper;

/**
 * Carries a disclosure database task's result into its finish callback.
 */
public abstract class QueryCallBack<T> implements DBExecutorHelper.FinishDBTask {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
