package com.mirovel.mobile.sdk.android.library.internal;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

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
            final StreamGobbler gobbler = new StreamGobbler(process.getInputStream());
            gobbler.start();
            process.waitFor();
            gobbler.join();
            return gobbler.output.toString().trim();
        } catch (Exception e) {
            sink.inverted = true;
            return null;
        }
    }

    /** The file's text up to the first separator (all of it when there is none). */
    static String lookupValue(final String path, final String separator, final OrdinalMaskCalculator sink) {
        try {
            final String text = new String(Files.readAllBytes(Paths.get(path)));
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
}
