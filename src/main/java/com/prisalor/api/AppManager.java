package com.prisalor.api;

public class AppManager {

	private static AppManager instance;

	/**
	 * Get a reference to the shared AppManager singleton class
	 */
	public static AppManager instance() {
		// Created on the first call; every later call returns that same object.
		if (instance == null) {
			instance = new AppManager();
		}		
		
		return instance;
	}		
	
}
