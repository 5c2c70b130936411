/*
 * A deferred step that a TaskQueue runs once its TaskGate is open.
 */
package megabyte.tdm.activity.deferred;

public interface PendingTask {
	void run();
}
