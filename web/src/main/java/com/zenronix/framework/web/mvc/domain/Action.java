/*
 * Holds a path, a controller object of type T and a list of named results.
 */
package com.zenronix.framework.web.mvc.domain;

import java.util.List;

/** <b>Description</b><br>
 *      Action Entity
 */
public class Action<T> {
	String path;
	T controller;
	List<Result> results;

	public T getController() {
		return controller;
	}

	public void setController(T controller) {
		this.controller = controller;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Linear scan that returns the first Result whose name equals the argument, or null;
	 * setResults must have been called first.
	 */
	public Result getResult(String name) {
		for (Result result : results) {
			if (name.equals(result.getName())) {
				return result;
			}
		}
		return null;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}

}
