/*
 * The outer interface declares nothing; implementers act only through the nested Listener.
 */
package app.task;

/**
 * A task's outcome reaches its listener: an error, or a cancel by the user.
 */
public interface TaskHandler {

    interface Listener {
        void onError();

        void onCancelled();
    }
}
