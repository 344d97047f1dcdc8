/*
 * Runs each Runnable in the background by wrapping it in a fresh AsyncTask started on a shared
 * fixed pool of 50 threads, rather than on AsyncTask's default serial executor.
 */
package com.weldario.mark.common.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用多线程并发工具类
 * 
 */
public class AsyncTaskUtils {

	private static ExecutorService exec = Executors.newFixedThreadPool(50);

	public static void execute(final Runnable runnable) {
		new AsyncTask<Object, Object, Object>() {
			protected String doInBackground(Object... params) {
				runnable.run();
				return "";
			}
		}.executeOnExecutor(exec, 0);
	}
}
