/*
 * A log4j PatternLayout whose parser is an AcPatternParser, so its patterns also accept %T to
 * print the current thread's name and id.
 */
package com.galbetia.common.aclog;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class AcPatternLayout extends PatternLayout {

    public AcPatternLayout(String pattern) {
        super(pattern);
    }

    public AcPatternLayout() {
        super();
    }

    @Override
    protected PatternParser createPatternParser(String pattern) {
        return new AcPatternParser(pattern);
    }

}
