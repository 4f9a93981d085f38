/*
 * Extends log4j's pattern parser with a conversion character T that prints thread name and id
 * joined by a colon, for example main:1; every other character goes to the base parser.
 */
package com.galbetia.common.aclog;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

public class AcPatternParser extends PatternParser {
    public AcPatternParser(String pattern) {
        super(pattern);
    }

    @Override
    protected void finalizeConverter(char c) {
        if (c == 'T') {
            // formattingInfo holds the width and alignment parsed for this specifier, so %T pads
            // like other converters.
            addConverter(new AcThreadPatternConverter(formattingInfo));
        } else {
            super.finalizeConverter(c);
        }
    }

    private static class AcThreadPatternConverter extends PatternConverter {
        public AcThreadPatternConverter(final FormattingInfo fi) {
            super(fi);
        }

        @Override
        protected String convert(final LoggingEvent event) {
            // The event is ignored; Thread.currentThread() is read when formatting runs, so the
            // output names the thread that runs the layout.
            return String.valueOf(Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
        }
    }
}
