package com.minoto.common.logging;

/** The same log as {@link ErrorLogger}, under the name some callers use. */
public final class AppLog extends ErrorLogger {

    private AppLog() {
    }
}
