/*
 * Public static mutable field. It is null until something assigns it, and any code may overwrite
 * it.
 */
package core.context;

import android.content.Context;

/**
 * SDK 初始化时保存的 Application Context
 */
public class ContextHolder {
    public static Context appContext;
}
