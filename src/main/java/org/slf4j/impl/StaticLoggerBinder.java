/*
 * Supplies the binder that the logging API looks up by this class name. It returns one shared
 * AndroidLoggerFactory, along with the factory's class name. The instance and its factory are
 * created once when the class loads, so every caller gets the same factory and the same logger
 * cache.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * Binds the Android logger factory to the logging interface.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

	/**
	 * The only instance, created when the class loads. The private constructor prevents any
	 * others.
	 */
	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	/**
	 * getLoggerFactoryClassStr() reports the factory class's name.
	 */
	private static final String loggerFactoryClassStr = AndroidLoggerFactory.class.getName();

	/**
	 * One factory for the process, because only one binder instance exists.
	 */
	private final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

	/**
	 * Version of the logging interface supported by this binding.
	 */
	public static String REQUESTED_API_VERSION = "1.6.99";

	/**
	 * Accessor for the singleton instance of this class.
	 * 
	 * @return The singleton instance.
	 */
	public static StaticLoggerBinder getSingleton() {
		// Always the same instance.
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return loggerFactory;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return loggerFactoryClassStr;
	}

	private StaticLoggerBinder () {
	}

}
