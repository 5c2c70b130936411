/*
 * Called back with the path that was chosen.
 */
package megabyte.tdm.activity.navigation;

public interface PathSelectedListener
{
	void onPathSelected(String path);
}
