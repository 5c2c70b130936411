/*
 * Single-method callback that each menu entry implements to perform its command.
 */
package megabyte.tdm.activity;

interface MenuAction {
	void run();
}
