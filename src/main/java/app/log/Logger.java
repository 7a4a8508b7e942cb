/*
 * Keeps a volatile array of Tree sinks and fans each log call out to them through the shared
 * TREE_OF_TREES instance. tag() stores a tag in every tree's thread-local slot for the calling
 * thread, then returns TREE_OF_TREES, so a call like tag("X").logInfo(...) reaches each tree after
 * its tag is set. Every loop reads the trees field once, so it runs over whichever array was
 * current when it started. Assigning a new array changes only later calls, and with EMPTY_TREES
 * every call does nothing.
 */
package app.log;

import java.util.ArrayList;

public final class Logger {

    /**
     * Shared zero-length array that serves as the starting value of trees, so loops over trees run
     * zero times rather than failing.
     */
    public static final Tree[] EMPTY_TREES = new Tree[0];

    static {
        // the list itself is never used
        new ArrayList<Tree>();
    }

    /**
     * Readers never lock, so visibility of a new set of trees rests on assigning a whole new array
     * to this volatile field.
     */
    public static volatile Tree[] trees = EMPTY_TREES;

    /**
     * The tag is stored per thread, so a tag set here on one thread is not seen by the same tree
     * on another thread.
     */
    public static Tree tag(String tag) {
        for (Tree tree : trees) {
            tree.localTag.set(tag);
        }
        return TREE_OF_TREES;
    }

    public abstract static class Tree {
        public final ThreadLocal<String> localTag = new ThreadLocal<>();

        public abstract void logDebug(String message, Object... args);

        public abstract void logError(Throwable t, String message, Object... args);

        public abstract void logFatal(Throwable t, String message, Object... args);

        public abstract void logInfo(String message, Object... args);

        public abstract void logThrowable(Throwable t);

        public abstract void logTrace(String message, Object... args);

        public abstract void logVerbose(String message, Object... args);

        public abstract void logWarning(Throwable t, String message, Object... args);
    }

    /**
     * Forwards each call unchanged, with the same throwable, message and args, to every tree in
     * trees, in array order.
     */
    public static final Logger.Tree TREE_OF_TREES = new Logger.Tree() {
        @Override
        public void logVerbose(String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logVerbose(message, args);
            }
        }

        @Override
        public void logWarning(Throwable t, String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logWarning(t, message, args);
            }
        }

        @Override
        public void logDebug(String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logDebug(message, args);
            }
        }

        @Override
        public void logThrowable(Throwable t) {
            for (Logger.Tree tree : trees) {
                tree.logThrowable(t);
            }
        }

        @Override
        public void logError(Throwable t, String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logError(t, message, args);
            }
        }

        @Override
        public void logInfo(String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logInfo(message, args);
            }
        }

        @Override
        public void logTrace(String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logTrace(message, args);
            }
        }

        @Override
        public void logFatal(Throwable t, String message, Object... args) {
            for (Logger.Tree tree : trees) {
                tree.logFatal(t, message, args);
            }
        }
    };
}
