/*
 * Static logging helpers that write to the Android log under one fixed tag, each call gated by one
 * of two static switches that start off. The String overloads and the varargs overloads share
 * method names, so which switch applies depends on overload resolution at the call site. format
 * turns a varargs list into one line, rendering collections with their size and throwables as
 * stack traces. The short aliases at the end forward to the varargs or exception methods.
 */
package com.obbedex.services.external.hex;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Two switches gate logging: simpleEnabled gates the String overloads, detailedEnabled gates the
 * varargs overloads and exception. setEnabled sets only simpleEnabled; setDebug sets both.
 */
public class Logger {

    private static boolean simpleEnabled = false;

    private static boolean detailedEnabled = false;

    public static void debug(String s) {
        if (simpleEnabled) {
            android.util.Log.d("MUMUSDK", s);
        }
    }

    /**
     * A null throwable still logs a fixed placeholder line instead of a stack trace.
     */
    public static void exception(Throwable throwable) {
        if (detailedEnabled) {
            android.util.Log.e("MUMUSDK",
                    throwable == null ? "Exception:null" : android.util.Log.getStackTraceString(throwable));
        }
    }

    /**
     * Leaves detailedEnabled as it was, so varargs calls and exception stay off unless setDebug
     * turned them on.
     */
    public static void setEnabled(boolean enabled) {
        simpleEnabled = enabled;
    }

    public static void debug(Object... args) {
        if (detailedEnabled) {
            android.util.Log.d("MUMUSDK", format(args));
        }
    }

    public static void error(String s) {
        if (simpleEnabled) {
            android.util.Log.e("MUMUSDK", s);
        }
    }

    public static void error(Object... args) {
        if (detailedEnabled) {
            android.util.Log.e("MUMUSDK", format(args));
        }
    }

    /**
     * Every argument is followed by " >> ", including the last. For example, format("a", [1, 2])
     * gives "a >> 2:1|2 >> ". A null argument matches no instanceof test and appends "null".
     */
    public static String format(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object a : args) {
            if (a instanceof String) {
                builder.append(a);

            } else if (a instanceof Map) {
                // A map renders as its size, a colon, then key=value pairs joined by &. The
                // trailing & is removed only when at least one pair was written, so an empty map
                // yields "0:".
                Map m = (Map) a;
                builder.append(m.size()).append(":");
                for (Object o : m.keySet()) {
                    builder.append(o).append("=").append(m.get(o)).append("&");
                }
                if (!m.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }

            } else if (a instanceof List) {
                List l = (List) a;
                builder.append(l.size()).append(":");
                for (Object o : l) {
                    builder.append(o).append("|");
                }
                if (!l.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }

            } else if (a instanceof Set) {
                // Elements appear in the order of the set's own iterator.
                Set s = (Set) a;
                builder.append(s.size()).append(":");

                for (Object o : s) {
                    builder.append(o).append("|");
                }
                if (!s.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }

            } else if (a instanceof Throwable) {
                builder.append(android.util.Log.getStackTraceString((Throwable) a));

            } else {
                builder.append(a);
            }
            builder.append(" >> ");
        }
        return builder.toString();
    }

    public static void info(String s) {
        if (simpleEnabled) {
            android.util.Log.i("MUMUSDK", s);
        }
    }

    public static void warn(String s) {
        if (simpleEnabled) {
            android.util.Log.w("MUMUSDK", s);
        }
    }

    public static void info(Object... args) {
        if (detailedEnabled) {
            android.util.Log.i("MUMUSDK", format(args));
        }
    }

    public static void verbose(Object... args) {
        if (detailedEnabled) {
            android.util.Log.v("MUMUSDK", format(args));
        }
    }

    public static void warn(Object... args) {
        if (detailedEnabled) {
            android.util.Log.w("MUMUSDK", format(args));
        }
    }
    /**
     * The only place detailedEnabled is set; both switches change together.
     */
    public static void setDebug(boolean debug) {
        simpleEnabled = debug;
        detailedEnabled = debug;
    }

    /**
     * The log/logError/logWarn/logInfo/d/e forms take any mix of strings, values and throwables,
     * joined by format.
     */
    public static void log(Object... args) {
        // args is already an Object[], so debug(Object...) receives it as the varargs array. Even
        // log("x") is therefore gated by detailedEnabled, not simpleEnabled.
        debug(args);
    }

    public static void logWithTag(Object... args) {
        debug(args);
    }

    public static void logDebug(Object... args) {
        debug(args);
    }

    public static void d(Object... args) {
        debug(args);
    }

    public static void logError(Object... args) {
        error(args);
    }

    public static void e(Object... args) {
        error(args);
    }

    public static void logWarn(Object... args) {
        warn(args);
    }

    public static void logInfo(Object... args) {
        info(args);
    }

    public static void logException(Throwable throwable) {
        exception(throwable);
    }

    public static void printException(Throwable throwable) {
        exception(throwable);
    }

    public static void printStackTrace(Throwable throwable) {
        exception(throwable);
    }
}
