package com.jh.news.disclose.controller;

/**
 * Carries a disclosure database task's result into its finish callback.
 */
public abstract class QueryCallBack<T> extends com.jh.contact.model.db.QueryCallBack<T> {
}
