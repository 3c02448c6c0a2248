package com.mirovel.mobile.sdk.android.library.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * The environment probes of DebuggerDetector and PinnedHashes: a method called past its access
 * modifier, a command's output, a field of a file, a file. A probe that cannot run marks its
 * calculator inverted and gives null.
 */
final class ReflectionBypass {

    private ReflectionBypass() {
    }

    /** Calls the no-argument method of that name declared by the class on the target. */
    static Object invokeMethod(final String name, final Class<?> declaringClass, final Object target) throws Exception {
        final Method method = declaringClass.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /** The command's standard output, with its error output too when mergeErrors is set. */
    static String runCommand(final String command, final boolean mergeErrors, final OrdinalMaskCalculator sink) {
        try {
            final Process process = new ProcessBuilder(command.split(" ")).redirectErrorStream(mergeErrors).start();
            final String output = readAll(process.getInputStream()).trim();
            process.waitFor();
            return output;
        } catch (Exception e) {
            sink.inverted = true;
            return null;
        }
    }

    /** The file's text up to the first separator (all of it when there is none). */
    static String lookupValue(final String path, final String separator, final OrdinalMaskCalculator sink) {
        try (InputStream in = new FileInputStream(path)) {
            final String text = readAll(in);
            final int end = text.indexOf(separator);
            return end < 0 ? text : text.substring(0, end);
        } catch (Exception e) {
            sink.inverted = true;
            return null;
        }
    }

    /** The file at the path, when it can be read. */
    static File resolveFile(final String path, final OrdinalMaskCalculator sink) {
        final File file = new File(path);
        if (!file.canRead()) {
            sink.inverted = true;
        }
        return file;
    }

    private static String readAll(final InputStream in) throws java.io.IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }
}
