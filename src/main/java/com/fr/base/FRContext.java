/*
 * Creates one SLF4J logger when the class loads and hands the same instance to every caller of
 * getLogger.
 */
package com.fr.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared services of the engine.
 */
public class FRContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(FRContext.class);

    public static Logger getLogger() {
        return LOGGER;
    }
}
