package unnamed;

/**
 * A task for the MT queues. Subclasses override either run() or execute(); run() calls execute().
 */
public class TaskBody implements Runnable {
    @Override
    public void run() {
        execute();
    }

    public void execute() {
    }
}
