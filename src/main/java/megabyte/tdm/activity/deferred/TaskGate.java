/*
 * MainActivity is the gate, open from onResumeFragments until onPause.
 */
package megabyte.tdm.activity.deferred;

/**
 * Tells a TaskQueue whether its tasks may run now.
 */
public interface TaskGate {
	boolean isOpen();
}
