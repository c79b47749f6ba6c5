/*
 * Attaches one throwable to another as suppressed through reflection, using a Method looked up
 * once when the nested MethodCache class initialises. If no matching method exists the call does
 * nothing, and any failure is rethrown unchecked. It also hands out a PlatformRandom as an
 * IntSource.
 */
package app.util;

import kotlin.collections.ArraysKt;

import random.IntSource;
import random.PlatformRandom;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public class SuppressedExceptions {

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // A failure inside addSuppressed reaches the catch wrapped in
            // InvocationTargetException, and that wrapper is what gets rethrown; null arguments
            // fail the checks above first.
            Method addSuppressed = MethodCache.addSuppressedMethod;
            if (addSuppressed != null) {
                // Call addSuppressed(exception) on cause
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public IntSource createProvider() {
        PlatformRandom random = new PlatformRandom();
        return random;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable escapes unchanged; the return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

    private static final class MethodCache {
        public static final MethodCache INSTANCE = new MethodCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;


        static {
            Method method;

            // Find addSuppressed(Throwable) among Throwable's public methods
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods, "throwableMethods");

            // First method named addSuppressed whose only parameter is Throwable
            Method candidate = null;
            for (int idx = 0; idx < methods.length; idx++) {
                method = methods[idx];
                boolean nameMatches = Intrinsics.areEqual(method.getName(), "addSuppressed");
                boolean paramsMatch = false;
                if (nameMatches) {
                    Class<?>[] params = method.getParameterTypes();
                    Intrinsics.checkNotNull(params, "it.parameterTypes");
                    // singleOrNull yields null unless there is exactly one parameter, so only
                    // one-argument overloads taking Throwable match.
                    paramsMatch = Intrinsics.areEqual(ArraysKt.singleOrNull(params), Throwable.class);
                }
                if (nameMatches && paramsMatch) {
                    candidate = method;
                    break;
                }
            }
            addSuppressedMethod = candidate;

            // First method named getSuppressed
            Method getter = null;
            // Matched by name alone; the first such method wins.
            for (Method each : methods) {
                if (Intrinsics.areEqual(each.getName(), "getSuppressed")) {
                    getter = each;
                    break;
                }
            }
            getSuppressedMethod = getter;
        }
    }



}
